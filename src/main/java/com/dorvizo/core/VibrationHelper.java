/*
 * Lazily created singleton that wraps an optional Vibrator. vibrate does nothing while enabled is
 * off or no vibrator is set. release drops the vibrator and the instance, so the next getInstance
 * starts fresh without a vibrator.
 */
package com.dorvizo.core;

import android.os.Vibrator;

/**
 * Helper class for accessing vibration settings
 */
public class VibrationHelper {

    public static boolean enabled = true;
    private static VibrationHelper instance;
    private Vibrator vibrator;

    public static VibrationHelper getInstance(){
        if (instance == null)
            instance = new VibrationHelper();
        return instance;
    }

    public void vibrate(int millis){
        if (enabled && vibrator!=null) {
            vibrator.vibrate(millis);
        }
    }

    public void setVibrator(Vibrator vibrator){
        this.vibrator = vibrator;
    }

    public void release(){
        vibrator = null;
        instance = null;
    }
}
