/*
 * Timer callback that passes the expiry of PowerSaverHandler's idle timer on to
 * checkIfServiceCanSleep.
 */
package com.galvevo.actimate.detector;

import com.galvevo.actimate.power.listener.ResetListener;

class SleepCheckCallback implements ResetListener {

    final PowerSaverHandler powerSaver;
    
    SleepCheckCallback(PowerSaverHandler powerSaver) {
        this.powerSaver = powerSaver;
    }
    
    @Override
    public void onReset() {
        powerSaver.checkIfServiceCanSleep();
    }

}
