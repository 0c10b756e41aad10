package com.zaltavia.statistics;

import com.zaltavia.statistics.b.Config;

/**
 * Turns the location in the device info of new sessions on or off.
 */
class LocationEnabledTask implements Runnable {

    private final boolean enabled;

    LocationEnabledTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        Config.getInstance().setLocationEnabled(enabled);
    }
}
