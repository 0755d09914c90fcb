package com.ixbelor.muzikevreni.utils;

import com.squareup.otto.Bus;

/**
 * The process's one event bus; it delivers on the main thread only.
 */
public final class BusProvider {
    /**
     * Created once at class load, and every caller shares it.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
