/*
 * Contract for scheduling and cancelling background work, optionally tagged with one named long
 * extra.
 */
package com.ge.s24.synchro.service;

public interface BackgroundTracker {
    void start();
    void start(String longName, long objectId);
    void stop();
}
