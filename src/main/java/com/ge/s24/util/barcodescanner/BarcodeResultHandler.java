/*
 * Callback through which the scanner view reports each decoded barcode.
 */
package com.ge.s24.util.barcodescanner;

import com.google.zxing.Result;

public interface BarcodeResultHandler {

    void handleResult(Result rawResult);
}
