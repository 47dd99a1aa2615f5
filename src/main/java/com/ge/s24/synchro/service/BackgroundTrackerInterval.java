/*
 * Scheduling intervals in milliseconds. ONCE holds -1 to mark a single run, and the others repeat;
 * for example, H2 is 7,200,000 ms.
 */
package com.ge.s24.synchro.service;

public enum BackgroundTrackerInterval {

    ONCE(-1),
    M15(1000 * 60 * 15),
    H1(1000 * 60 * 60),
    H2(1000 * 60 * 60 * 2),
    H6(1000 * 60 * 60 * 6),
    H12(1000 * 60 * 60 * 12),
    H24(1000 * 60 * 60 * 24)
    ;

    private long interval;

    BackgroundTrackerInterval(long interval){

        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }
}
