/*
 * Decodes camera preview frames with ZXing's MultiFormatReader, limited to a chosen set of barcode
 * formats. onPreviewFrame rotates each frame when the screen is portrait, crops it to the base
 * class's framing rect through buildLuminanceSource, binarizes and decodes it. A hit stops the
 * scanner and goes to the result handler; a miss re-arms a one-shot preview callback, so frames
 * are handled one at a time. Formats default to EAN-13, EAN-8 and QR until setBarcodeFormats
 * replaces them and rebuilds the reader.
 */
package com.ge.s24.util.barcodescanner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScannerView extends AbstractBarcodeScannerView {

    /**
     * Shared by every instance and returned by getBarcodeFormats whenever no formats were set.
     */
    protected static final List<BarcodeFormat> DEFAULT_FORMATS = new ArrayList<>();

    static {
        DEFAULT_FORMATS.add(BarcodeFormat.EAN_13);
        DEFAULT_FORMATS.add(BarcodeFormat.EAN_8);
        DEFAULT_FORMATS.add(BarcodeFormat.QR_CODE);
    }

    protected MultiFormatReader mMultiFormatReader;
    /**
     * Null means the default formats are used.
     */
    protected List<BarcodeFormat> mFormats;
    protected BarcodeResultHandler mResultHandler;

    public BarcodeScannerView(final Context context) {
        super(context);
        initMultiFormatReader();
    }

    public BarcodeScannerView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        initMultiFormatReader();
    }

    /**
     * The list is kept by reference and the reader is rebuilt, because hints are applied only when
     * initMultiFormatReader runs.
     */
    public void setBarcodeFormats(List<BarcodeFormat> formats) {
        mFormats = formats;
        initMultiFormatReader();
    }

    private void initMultiFormatReader() {
        // POSSIBLE_FORMATS restricts decoding to the listed formats; an empty list gives the
        // reader no format restriction from this hint.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getBarcodeFormats());
        mMultiFormatReader = new MultiFormatReader();
        mMultiFormatReader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int rawWidth, rawHeight;

        // Dimensions come from the camera's preview size, not from the view's size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        rawWidth = size.width;
        rawHeight = size.height;

        byte[] rotatedData;

        // Rotates the luminance plane 90 degrees clockwise: pixel (x, y) goes to row x, column
        // rawHeight-1-y. For a 4x2 frame, pixel x=1, y=0 lands at index 1*2+2-0-1=3, row 1 column
        // 1 of the 2-wide result. Only the first width*height bytes are copied; the chroma part
        // stays zero.
        if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            rotatedData = new byte[data.length];
            for (int y = 0; y < rawHeight; y++) {
                for (int x = 0; x < rawWidth; x++)
                    rotatedData[x * rawHeight + rawHeight - y - 1] = data[x + y * rawWidth];
            }
            // Swap so that width and height describe the rotated image.
            int tmp = rawWidth;
            rawWidth = rawHeight;
            rawHeight = tmp;
        } else {
            rotatedData = data;
        }

        Result rawResult = null;
        PlanarYUVLuminanceSource source = buildLuminanceSource(rotatedData, rawWidth, rawHeight);

        // A null source means no framing rect or a crop outside the frame; the frame is skipped
        // and the next one requested.
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Decode misses and these runtime errors are swallowed so one bad frame does not end
            // scanning; the finally reset clears reader state before the next frame.
            try {
                rawResult = mMultiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } catch (NullPointerException npe) {
                // continue
            } catch (ArrayIndexOutOfBoundsException aoe) {

            } finally {
                mMultiFormatReader.reset();
            }
        }

        if (rawResult != null) {
            // The scanner is stopped before the handler runs.
            stopScanner();
            if (mResultHandler != null) mResultHandler.handleResult(rawResult);
        } else {
            // One-shot callbacks deliver a single frame, so each miss must request the next one.
            camera.setOneShotPreviewCallback(this);
        }
    }

    public Collection<BarcodeFormat> getBarcodeFormats() {
        return mFormats == null ? DEFAULT_FORMATS : mFormats;
    }

    /**
     * Crops to the framing rect; the last argument false means no horizontal mirroring. If the
     * rect exceeds the image, ZXing's constructor throws, and null is returned.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        if (rect == null) {
            return null;
        }
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch (Exception e) {
            // No source for this frame
        }
        return source;
    }

    /**
     * A null handler still lets scanning stop on a decode, but the result goes nowhere.
     */
    public void setResultHandler(BarcodeResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }
}
