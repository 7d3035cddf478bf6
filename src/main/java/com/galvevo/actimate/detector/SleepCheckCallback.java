package com.galvevo.actimate.detector;

import com.galvevo.actimate.power.listener.ResetListener;

/**
 * Runs the sleep decision when the 9 s or 15 s check timer fires.
 */
class SleepCheckCallback implements ResetListener {

    final PowerSaverHandler detector;
    
    SleepCheckCallback(PowerSaverHandler detector) {
        this.detector = detector;
    }
    
    @Override
    public void onReset() {
        detector.checkIfServiceCanSleep();
    }

}
