/*
 * Keeps one app-wide connection to a Bluetooth barcode scanner whose address is read from the
 * application preferences, and turns the characters it sends into barcode strings. start spawns a
 * worker thread that opens an RFCOMM socket through connect and then blocks in handleSocket
 * reading until the socket closes or fails; stop or disconnectBluetooth interrupts that thread and
 * closes the socket. Barcodes, status texts and ScannerException objects are all sent as local
 * broadcasts, and a single receiver, registered when a listener is added, passes each one to the
 * last listener in the list. The status is written both to currentScannerStatus and to the shared
 * Application status, and an ERROR status survives disconnect until another call overwrites it.
 */
package com.ge.s24.scanner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ge.s24.Application;
import com.mc.framework.McApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

public class BluetoothScanner {

    public static final String ACTION_SCANNER_EXCEPTION = "com.mc.sales24.bluetoothScanner.ACTION_SCANNER_EXCEPTION";
    public static final String EXTRA_SCANNER_EXCEPTION = "com.mc.sales24.bluetoothScanner.EXTRA_SCANNER_EXCEPTION";
    public static final String ACTION_STATUS_UPDATE = "com.mc.sales24.bluetoothScanner.ACTION_STATUS_UPDATE";
    public static final String EXTRA_STATUS_UPDATE_MESSAGE = "com.mc.sales24.bluetoothScanner.EXTRA_STATUS_UPDATE_MESSAGE";
    public static final String ACTION_BARCODE_RECEIVED = "com.mc.sales24.bluetoothScanner.ACTION_BARCODE_RECEIVED";
    public static final String EXTRA_BARCODE = "com.mc.sales24.bluetoothScanner.EXTRA_BARCODE";

    public static final String ERROR_RESTART = "bt socket closed, read return: -1";
    /**
     * Service UUID passed to both the secure socket factory and the insecure one reached by
     * reflection in connect.
     */
    private static final UUID SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Lazily created singleton; stays null while no valid scanner address is stored.
     */
    private static BluetoothScanner bluetoothScanner;

    public enum ScannerStatus {
        NOT_RUNNING, CONNECTING, RUNNING, ERROR
    }

    public interface OnBarcodeListener {
        void onBarcodeReceived(String barcode);

        void onScannerStatusUpdate(ScannerStatus scannerStatus, String message);

        void onScannerException(ScannerException scannerException);
    }

    /**
     * Only the last entry receives broadcasts; addBarcodeListener clears the list first, so after
     * any add it holds exactly one listener.
     */
    protected volatile List<OnBarcodeListener> listeners = new ArrayList<OnBarcodeListener>();
    public volatile ScannerStatus currentScannerStatus = ScannerStatus.NOT_RUNNING;
    /**
     * Rolling log of status messages filled by the broadcast receiver, kept at no more than 101
     * entries.
     */
    public volatile List<String> statusList = new ArrayList<>();
    protected BluetoothDevice bluetoothDevice;
    /**
     * Set by connect and reset to null by every disconnect, so null after a failure means the
     * socket was already torn down or never created.
     */
    protected BluetoothSocket bluetoothSocket;
    private Thread workerThread;
    private BroadcastReceiver scanningBroadcastReceiver;
    /**
     * True when the factory methods turned the adapter on themselves; stop and stopWorkerThread
     * then turn it off again.
     */
    public boolean isBluetoothActivatedByApp;

    private BluetoothScanner(BluetoothDevice bluetoothDevice, boolean isBluetoothActivatedByApp) {

        this.bluetoothDevice = bluetoothDevice;
        this.isBluetoothActivatedByApp = isBluetoothActivatedByApp;
    }


    /**
     * Returns null when the stored address is missing or not a valid Bluetooth address, so callers
     * must check the result; a later call tries again once a valid address is stored.
     */
    public static synchronized BluetoothScanner getBluetoothScanner() {

        if (bluetoothScanner == null) {
            String macAddress = McApplication.getApplicationPreferences().getString("com.mc.bluetooth.barcodescanner.mac", null);
            if (macAddress != null && BluetoothAdapter.checkBluetoothAddress(macAddress)) {

                boolean isBluetoothActivatedByApp = false;

                if (!isBluetoothEnabled()) { // enable Bluetooth if necessary and use it instead of device owner setting
                    enableBT();
                    isBluetoothActivatedByApp = true;
                }

                // getRemoteDevice only builds a device object for the address; no connection is
                // made until start.
                BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice bDevice = bAdapter.getRemoteDevice(macAddress);
                bluetoothScanner = new BluetoothScanner(bDevice, isBluetoothActivatedByApp);

            }
        }
        return bluetoothScanner;
    }

    /**
     * Unlike getBluetoothScanner, drops any existing instance first, so it returns null if the
     * stored address is now invalid; the old instance's worker and socket are not touched here.
     */
    public static synchronized BluetoothScanner reinitBluetoothScanner() {

        bluetoothScanner = null;
        String macAddress = McApplication.getApplicationPreferences().getString("com.mc.bluetooth.barcodescanner.mac", null);
        if (macAddress != null && BluetoothAdapter.checkBluetoothAddress(macAddress)) {

            boolean isBluetoothActivatedByApp = false;

            if (!isBluetoothEnabled()) { // enable Bluetooth if necessary and use it instead of device owner setting
                enableBT();
                isBluetoothActivatedByApp = true;
            }

            BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice bDevice = bAdapter.getRemoteDevice(macAddress);
            bluetoothScanner = new BluetoothScanner(bDevice, isBluetoothActivatedByApp);

        }
        return bluetoothScanner;
    }

    public synchronized void connectToBluetooth () {

        // start scanner connection
        start(false);
    }

    public synchronized void disconnectBluetooth () {

        stop();
    }

    /**
     * Same teardown as stop, but the status is not reset beforehand, so an ERROR set by
     * sendScannerException survives the disconnect.
     */
    public void stopWorkerThread() {
        if (workerThread != null) {
            try{
                workerThread.interrupt();
            } catch (SecurityException e) {
                //TODO: interrupting thread not allowed
            }
        }

        disconnect();

        if (isBluetoothActivatedByApp) {
            disableBT();
        }
    }

    /**
     * Clearing first means a new listener replaces the previous one instead of joining it; the
     * list then has one entry, so registerBroadcastReceiver runs each time and its null check
     * keeps a single receiver.
     */
    public synchronized void addBarcodeListener(OnBarcodeListener listener) {

        listeners.clear();
        if (!listeners.contains(listener)) {
            listeners.add(listener);

        }

        // check if it is the first one listener
        if (listeners.size() == 1) {
            // register new broadcaster
            registerBroadcastReceiver();
        }
    }

    /**
     * When the last listener goes, the receiver is unregistered and nulled so the next
     * addBarcodeListener registers a fresh one.
     */
    public void removeBarcodeListener(OnBarcodeListener listener) {

        listeners.remove(listener);


        if (listeners.size() == 0) {
            // stop scanner receiver
            LocalBroadcastManager.getInstance(Application.getAppContext()).unregisterReceiver(scanningBroadcastReceiver);
            scanningBroadcastReceiver = null;
        }
    }

    /**
     * Leaves the receiver registered; with an empty list it ignores incoming broadcasts until a
     * listener is added again.
     */
    public void removeBarcodeListenerWithoutStop(OnBarcodeListener listener) {

        listeners.remove(listener);
    }

    public boolean hasListners () {
        return listeners.size() > 0;
    }

    /**
     * A thread reference alone is not enough, because it is kept after the worker ends; the socket
     * must also exist and report connected.
     */
    public synchronized boolean isRunning() {

        if (workerThread != null && bluetoothSocket != null && bluetoothSocket.isConnected()) {
            return true;
        }
        return false;
    }

    public synchronized void start(final boolean isRestart) {

        // From API level S the check is for BLUETOOTH_CONNECT, before it for BLUETOOTH; without it
        // an exception flagged as running is broadcast, which sets the status to RUNNING, and no
        // thread starts.
        if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED))) {
            sendScannerException(new ScannerException("Missing permission for scanner", true));
            return;
        }

        // Refuses only when both the live socket and the shared status say running; a connected
        // socket with any other status lets a new worker replace the old one.
        if (isRunning() && Application.getScannerStatus().equals(ScannerStatus.RUNNING)) {

            sendScannerException(new ScannerException("Scanner is running. Stop the scanner first before starting again", true));
            return;
        }

        // a worker that is still alive is ended first, and the new one waits for it to finish
        final Thread previousThread = workerThread;
        // Closing the socket makes the old worker's blocking read end, so the join in the new
        // worker can finish.
        if (previousThread != null && previousThread.isAlive()) {
            previousThread.interrupt();
            disconnect();
        }

        workerThread = new Thread (new Runnable() {
            @Override
            public void run() {
                // Waiting for the old worker keeps its finally-block disconnect from closing the
                // socket this worker is about to open.
                if (previousThread != null) {
                    try {
                        previousThread.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                try {

                    currentScannerStatus = ScannerStatus.CONNECTING;
                    Application.setScannerStatus(ScannerStatus.CONNECTING);

                    sendStatusMessage("trying to connect to " + bluetoothDevice.getName() + " (" + bluetoothDevice.getAddress() + ")");

                    // connect returns false after it has already reported the failure, or when
                    // permission is missing; either way the worker falls through to the finally
                    // block.
                    if(connect()){

                        currentScannerStatus = ScannerStatus.RUNNING;
                        Application.setScannerStatus(ScannerStatus.RUNNING);
                        sendStatusMessage("Successfully connected");

                        // Blocks until the stream ends or throws; a normal end, such as the remote
                        // side closing, reaches the finally block without an error broadcast.
                        handleSocket(bluetoothSocket);
                    }
                } catch (NullPointerException | IOException e) {
                    // An interrupt from stop or from a new start is a requested shutdown, so no
                    // exception is broadcast.
                    if (Thread.currentThread().isInterrupted()) {
                        // stopped on request: the read ends because the socket was closed
                    } else if (bluetoothSocket == null) {

                        // Reached when disconnect has already reset the socket, or connect never
                        // created one.
                        sendScannerException(new ScannerException("ERROR NP BLUETOOTHSOCKET: " + e.getMessage(), e, false));

                    } else if (bluetoothSocket != null && bluetoothSocket.isConnected()){ // scanner was running (connected) but has got an exception --> scanner will be stopped now

                        // isRestart only changes the message text; a socket that is no longer
                        // connected produces no broadcast at all.
                        if (!isRestart) {
                            sendScannerException(new ScannerException("ERROR IO: " + e.getMessage(), e, false));
                        } else {
                            sendScannerException(new ScannerException("ERROR IO: bt restart failed", e, false));
                        }
                    }
                } finally {
                    // Runs on every exit, so each worker ends with the socket closed and nulled
                    // and, unless an error was reported, the status NOT_RUNNING.
                    disconnect();
                }
            }
        });
        workerThread.start();
    }

    /**
     * Tries up to three connections: the secure socket, a second connect on the same socket, then
     * an insecure socket made by reflection. Only when the last one fails is an exception flagged
     * not running broadcast; it sets ERROR before disconnect runs, so disconnect keeps that ERROR.
     */
    protected synchronized boolean connect() {

        // Lets a repeated call reuse the open socket instead of creating a new one.
        if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
            sendStatusMessage("Already connected");
            return true;
        }


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);

            try {
                bluetoothSocket.connect();
            } catch (NullPointerException | IOException e) {
                sendStatusMessage("First Connect failed:" + e.getMessage());

                bluetoothSocket.connect();
            }

        } catch (NullPointerException | IOException e) {

            try {
                sendStatusMessage("Second Connect failed:" + e.getMessage());

                sendStatusMessage("Reconnection...");

                // fall back to an insecure socket via reflection
                Method m = bluetoothDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);

                bluetoothSocket = (BluetoothSocket) m.invoke(bluetoothDevice, SPP_UUID);
                bluetoothSocket.connect();

            } catch (NullPointerException | IOException | InvocationTargetException | NoSuchElementException | NoSuchMethodException | IllegalAccessException e1) {

                sendScannerException(new ScannerException("Reconnecting failed. Scanner not available:" + e.getMessage(), e, false));

                disconnect();
                return false;
            }
        }
        return true;
    }

    /**
     * Reports only the pairing state: true while the device is bonding, false otherwise or when
     * BLUETOOTH_CONNECT is missing from API level S on.
     */
    public boolean isConnecting () {

        boolean connecting = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return connecting;
        }

        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
            connecting = true;
        }

        return connecting;
    }

    /**
     * Close errors are swallowed, and the socket reference is always nulled.
     */
    private void disconnect() {

        try {
            if (bluetoothSocket != null) {
                sendStatusMessage("Disconnecting...");
                bluetoothSocket.close();
                sendStatusMessage("Disconnected");
            }
            else
            {
                sendStatusMessage("Already Disconnected");
            }
        } catch (Exception e) {
        } finally {
            bluetoothSocket = null;
            // if an exception is send the status "currentScannerStatus" should not be overwritten here
            if(Application.getScannerStatus() != ScannerStatus.ERROR) {
                currentScannerStatus = ScannerStatus.NOT_RUNNING;
                Application.setScannerStatus(ScannerStatus.NOT_RUNNING);
            }
        }
    }

    /**
     * Sets NOT_RUNNING before disconnecting, so unlike stopWorkerThread it also clears an ERROR
     * status.
     */
    public void stop() {

        currentScannerStatus = ScannerStatus.NOT_RUNNING;
        Application.setScannerStatus(ScannerStatus.NOT_RUNNING);
        if (workerThread != null) {
            try {
                workerThread.interrupt();
            } catch (SecurityException e) {
                //TODO: interrupting thread not allowed
            }
        }
        disconnect();

        if (isBluetoothActivatedByApp) {
            disableBT();
        }
    }

    /**
     * Reads one character at a time. CR or LF ends a barcode; any other character is appended, and
     * when no more input is ready the text so far is sent as one barcode. Example: "4006\r\n"
     * arriving together sends "4006" at CR and an empty string at LF, which returnResult drops; if
     * "40" arrives before "06", two barcodes "40" and "06" may be sent.
     */
    protected void handleSocket(BluetoothSocket socket) throws IOException {

        InputStream inputStream = socket.getInputStream();

        InputStreamReader reader = new InputStreamReader(inputStream);

        char[] buffer = new char[1];
        StringBuilder sb = new StringBuilder();

        // read returns -1 once the stream ends, which ends the method without an exception.
        while(reader.read(buffer) != -1) {
            switch (buffer[0]) {
                case '\n':
                case '\r':
                    returnResult(sb.toString());
                    sb.delete( 0, sb.length() );
                    break;
                default:
                    sb.append(buffer);
                    // no more data pending: treat the collected characters as one barcode
                    if (!reader.ready()) {
                        returnResult(sb.toString());
                        sb.delete( 0, sb.length() );
                    }
            }
        }
    }

    /**
     * Every call, even with an empty result, re-sends the connected status; only a result with
     * non-whitespace text sets RUNNING and broadcasts the barcode, untrimmed.
     */
    protected void returnResult(String result){

        sendStatusMessage("Successfully connected");

        if (!"".equals(result.trim())) {
            currentScannerStatus = ScannerStatus.RUNNING;
            Application.setScannerStatus(ScannerStatus.RUNNING);
            Intent broadcastIntent = new Intent (ACTION_BARCODE_RECEIVED);
            broadcastIntent.putExtra(EXTRA_BARCODE, result);
            LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(broadcastIntent);
        }
    }

    private void sendStatusMessage(String message){

        // send to intent
        Intent broadcastIntent = new Intent (ACTION_STATUS_UPDATE);
        broadcastIntent.putExtra(EXTRA_STATUS_UPDATE_MESSAGE, message);
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(broadcastIntent);
        Log.d(getClass().getSimpleName() + " sending broadcast", message);
    }

    /**
     * isScannerRunning picks the status: true sets RUNNING, false sets ERROR, which disconnect
     * then leaves in place. The exception travels as a Serializable extra, and its message is also
     * sent as a status text.
     */
    private void sendScannerException (ScannerException exception) {

        currentScannerStatus = exception.isScannerRunning ? ScannerStatus.RUNNING : ScannerStatus.ERROR;
        Application.setScannerStatus(exception.isScannerRunning ? ScannerStatus.RUNNING : ScannerStatus.ERROR);
        Intent broadcastIntent = new Intent (ACTION_SCANNER_EXCEPTION);
        broadcastIntent.putExtra(EXTRA_SCANNER_EXCEPTION, exception);
        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(broadcastIntent);

        sendStatusMessage(exception.getMessage());
    }

    /**
     * Registers one receiver for all three actions; the null check stops repeated calls from
     * adding a second one.
     */
    private synchronized void registerBroadcastReceiver() {

        if (scanningBroadcastReceiver == null) {

            scanningBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (listeners.size() > 0) {

                        // Only the newest listener is told; earlier entries get nothing.
                        OnBarcodeListener barcodeReceiver = listeners.get(listeners.size() - 1); // get last registered BarcodeListener

                        if (ACTION_BARCODE_RECEIVED.equals(intent.getAction())) {
                            String barcode = intent.getStringExtra(EXTRA_BARCODE);
                            barcodeReceiver.onBarcodeReceived(barcode);
                        }
                        else if (ACTION_STATUS_UPDATE.equals(intent.getAction())) {
                            String statusUpdateMessage = intent.getStringExtra(EXTRA_STATUS_UPDATE_MESSAGE);

                            // Drops the oldest entry before adding once the size passes 100: at
                            // 101 entries one is removed and one added, so the list stays at 101.
                            if (statusList.size() > 100) {
                                statusList.remove(0);
                            }
                            statusList.add(statusUpdateMessage);
                            barcodeReceiver.onScannerStatusUpdate(Application.getScannerStatus(), statusUpdateMessage);
                        }
                        else if (ACTION_SCANNER_EXCEPTION.equals((intent.getAction()))) {
                            ScannerException scannerException = (ScannerException) intent.getSerializableExtra(EXTRA_SCANNER_EXCEPTION);
                            barcodeReceiver.onScannerException(scannerException);
                        }
                        else throw new UnsupportedOperationException(intent.getAction());
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BARCODE_RECEIVED);
            filter.addAction(ACTION_STATUS_UPDATE);
            filter.addAction(ACTION_SCANNER_EXCEPTION);

            LocalBroadcastManager.getInstance(Application.getAppContext()).registerReceiver(scanningBroadcastReceiver, filter);
        }
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return (bluetoothAdapter != null) && bluetoothAdapter.isEnabled() ? true : false;
    }

    /**
     * Does nothing when BLUETOOTH_CONNECT is missing from API level S on, or when there is no
     * adapter or it is already on.
     */
    public static void enableBT() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if ((bluetoothAdapter != null) && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Mirrors enableBT: skipped without permission, and only turns off an adapter that is present
     * and on.
     */
    public static void disableBT() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
