package com.ixsatro.gameshow;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameShowTestRunner.class)
public class StartUpTest {
    @Test
    public void appStarts() {
        assertNotNull(GameShowApp.getInstance());
        assertNotNull(RuntimeEnvironment.getApplication());
    }
}
