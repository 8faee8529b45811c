package com.ixsatro.VPlayerLib.vlcutil;

import com.ixsatro.VPlayerLib.VPlayerLibInstance;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * The one LibVLC of the process, initialised with the application context registered in
 * VPlayerLibInstance on first use.
 */
public class VLCInstance {

    /**
     * Synchronized so two threads cannot both find no instance and initialise it twice.
     */
    public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
        LibVLC instance = LibVLC.getExistingInstance();
        if (instance == null) {
            instance = LibVLC.getInstance();
            // A failed init throws LibVlcException to the caller.
            instance.init(VPlayerLibInstance.getAppContext());
        }
        return instance;
    }
}
