// Stand-in for com.umeng.fb.FeedbackAgent (Umeng feedback SDK, not served by any registry): the feedback service
// and its screen are not rebuilt, so starting it does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
