/*
 * Shows a full-screen camera scanner and returns the first decoded barcode to the caller as an
 * activity result. createIntent packs the autofocus and flash flags and the format list into
 * extras, and onCreate reads them back into a BarcodeScannerView. onResume registers the activity
 * as the view's result handler and starts the camera, and onPause stops it. When a barcode
 * decodes, handleResult puts the raw bytes, text and format into the result intent and finishes;
 * leaving without a scan reports RESULT_CANCELED.
 */
package com.ge.s24.util.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarcodeCamScannerActivity extends Activity implements BarcodeResultHandler {

    /**
     * Extra keys are shared by createIntent, onCreate and callers reading the result, so renaming
     * a value breaks callers that look the extras up by key.
     */
    public static final String INTEN_AUTO_FOCUS = "autoFocus";
    public static final String INTENT_FLASH = "flash";
    public static final String INTENT_BARCODE_FORMATS = "barcodeFormats";
    public static final String INTENT_BARCODE_FORMAT = "barcodeFormat";
    public static final String INTENT_RAW_BYTES = "rawBytes";
    public static final String INTENT_TEXT = "text";
    public static final int REQUEST_CODE = 472;
    protected BarcodeScannerView scannerView;

    /**
     * The varargs array is copied into an ArrayList because that type is Serializable and can be
     * stored as an extra; calling with no formats stores an empty list.
     */
    public static Intent createIntent(Context context, boolean autoFocus, boolean flash, BarcodeFormat... formats) {
        Intent intent = new Intent(context, BarcodeCamScannerActivity.class);
        intent.putExtra(INTEN_AUTO_FOCUS, autoFocus);
        intent.putExtra(INTENT_FLASH, flash);
        ArrayList<BarcodeFormat> list = new ArrayList<BarcodeFormat>(Arrays.asList(formats));
        intent.putExtra(INTENT_BARCODE_FORMATS, list);
        return intent;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Set the scanner view as the content view
        scannerView = new BarcodeScannerView(this);

        if (getIntent().getExtras() != null) {
            // A missing flag defaults to true, so an intent built without createIntent turns both
            // flash and autofocus on.
            scannerView.setFlash(getIntent().getExtras().getBoolean(INTENT_FLASH, true));
            scannerView.setAutoFocus(getIntent().getExtras().getBoolean(INTEN_AUTO_FOCUS, true));

            // The instanceof test also rejects a missing extra (null), which leaves the view on
            // its default formats; an empty list still passes and replaces the defaults with no
            // formats.
            Object object = getIntent().getExtras().getSerializable(INTENT_BARCODE_FORMATS);
            if (object instanceof List)
                scannerView.setBarcodeFormats((List<BarcodeFormat>) object);
        }

        setContentView(scannerView);

        // Preset so that back navigation or any finish without a scan reports cancelled;
        // handleResult overwrites it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        // Start camera on resume
        scannerView.startScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        scannerView.stopScanner();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_RAW_BYTES, rawResult.getRawBytes());
        intent.putExtra(INTENT_TEXT, rawResult.getText());
        // BarcodeFormat is an enum, so it travels as a Serializable extra.
        intent.putExtra(INTENT_BARCODE_FORMAT, rawResult.getBarcodeFormat());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
