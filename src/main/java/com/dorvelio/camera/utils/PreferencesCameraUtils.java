package com.dorvelio.camera.utils;

import com.dordero.core.utils.PreferencesUtils;

/**
 * The camera settings ("default": open the camera preview when going live, "isFront": the
 * preview switch of the settings screen). They are the SDK's preferences, so this is
 * PreferencesUtils under the camera package's name: getBoolean/putBoolean are its methods.
 */
public class PreferencesCameraUtils extends PreferencesUtils {
}
