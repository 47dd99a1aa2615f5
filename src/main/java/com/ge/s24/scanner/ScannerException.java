/*
 * Exception sent with scanner broadcasts; isScannerRunning decides whether the sender sets the
 * status to RUNNING or ERROR.
 */
package com.ge.s24.scanner;

public class ScannerException extends Exception {

    public boolean isScannerRunning;


    public ScannerException (String message, boolean isScannerRunning) {

        super(message);

        this.isScannerRunning = isScannerRunning;
    }

    public ScannerException (String message, Throwable e, boolean isScannerRunning) {

        super(message, e);

        this.isScannerRunning = isScannerRunning;
    }
}
