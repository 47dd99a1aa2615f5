/*
 * Embeds the scanner view in a platform Fragment and hands each decoded result to an optional
 * outside handler. The view is created in onCreateView, and the format, flash and autofocus
 * accessors all delegate to it, so they work only after the view exists. onResume makes the
 * fragment the view's handler and starts the camera, and onPause stops it. On a result the
 * fragment first pops the back stack when autoPopBackstack is set, then forwards the result.
 */
package com.ge.s24.util.barcodescanner;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.List;

public class BarcodeCamScannerFragment extends Fragment implements BarcodeResultHandler {

    protected BarcodeScannerView scannerView;
    protected BarcodeResultHandler barcodeResultHandler;
    /**
     * Defaults to true, so the scanner removes itself after a successful scan unless a caller
     * turns this off.
     */
    protected boolean autoPopBackstack = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scannerView = new BarcodeScannerView(getActivity());
        return scannerView;
    }

    /**
     * The view stores the list and rebuilds its reader from it.
     */
    public void setBarcodeFormats(List<BarcodeFormat> formats) {
        scannerView.setBarcodeFormats(formats);
    }

    public Collection<BarcodeFormat> getBarcodeFormats() {
        return scannerView.getBarcodeFormats();
    }

    public void setFlash(boolean flag) {
        scannerView.setFlash(flag);
    }

    public boolean getFlash() {
        return scannerView.getFlash();
    }

    public void setAutoFocus(boolean state) {
        scannerView.setAutoFocus(state);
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
    public void handleResult(Result rawResult) {
        // popBackStack is asynchronous, so the fragment can still be attached while the handler
        // below runs.
        if (autoPopBackstack) getFragmentManager().popBackStack();
        // With no handler set the result is dropped, though the back stack may already have been
        // popped.
        if (barcodeResultHandler != null) barcodeResultHandler.handleResult(rawResult);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        scannerView.stopScanner();
    }

    public boolean getAutoPopBackstack() {
        return autoPopBackstack;
    }

    public BarcodeResultHandler getBarcodeResultHandler() {
        return barcodeResultHandler;
    }

    public void setAutoPopBackstack(boolean autoPopBackstack) {
        this.autoPopBackstack = autoPopBackstack;
    }

    public void setBarcodeResultHandler(BarcodeResultHandler barcodeResultHandler) {
        this.barcodeResultHandler = barcodeResultHandler;
    }
}
