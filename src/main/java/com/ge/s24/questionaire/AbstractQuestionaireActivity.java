/*
 * Base screen for filling in a questionnaire. The current step lives as a fragment in
 * R.id.container, and back presses, swipes and barcodes are passed on to that fragment when it
 * implements QuestionaireStep or BluetoothScanner.OnBarcodeListener. A Bluetooth barcode scanner
 * is connected when the screen resumes and again by a status loop on mHandler every 10 seconds;
 * onPause and onDestroy stop that loop. The menu holds the scanner status icon, an optional camera
 * scanner and the drawer toggle. Subclasses must set the layout through initActivityView and
 * supply the start fragment, the drawer entries and the home-button handling.
 */
package com.ge.s24.questionaire;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.domain.Client;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.handler.BackEntry;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.questionaire.handler.SignatureHandler;
import com.ge.s24.questionaire.placement.PlacementQuestionaireHandler;
import com.ge.s24.scanner.BluetoothDiscoveryActivity;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.BluetoothScanner.ScannerStatus;
import com.ge.s24.scanner.ScannerException;
import com.ge.s24.util.AutoLogout;
import com.ge.s24.util.BluetoothLostReciever;
import com.ge.s24.util.MenuView;
import com.ge.s24.util.Settings;
import com.ge.s24.util.SwipeGesture;
import com.ge.s24.util.barcodescanner.BarcodeCamScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.util.PermissionRequester;

import java.util.ArrayList;
import java.util.Timer;

public abstract class AbstractQuestionaireActivity extends FragmentActivity implements BluetoothScanner.OnBarcodeListener, SwipeGesture.SwipeListener, QuestionaireActivity {
    /**
     * Request codes handed to PermissionRequester. onRequestPermissionsResult only forwards to
     * super, so a denied request is simply asked again on the next onResume.
     */
    public static final int PERMISSION_REQUEST_SCANNER_CODE = 1;
    public static final int PERMISSION_REQUEST_SCANNER_LOCATION_CODE = 2;
    public static final int PERMISSION_REQUEST_CAMERA_CODE = 5;

    private BluetoothScanner bluetoothScanner;

    /**
     * True between clickBluetoothIcon and the discovery screen's result. While true, stopScanner
     * leaves Bluetooth switched on for that screen.
     */
    private boolean isBluetoothDiscoveryActiviyStarting;

    public DrawerLayout drawerLayout;
    public MenuView menuView;
    /**
     * Saved under "answerStack" in onSaveInstanceState and put back in onRestoreInstanceState, so
     * its BackEntry elements have to be serializable.
     */
    protected ArrayList<BackEntry> answerStack = new ArrayList<>();

    private MenuItem menuItemBluetoothScanner;
    private MenuItem menuItem;
    private MenuItem camerabarcode;
    /**
     * Remembers the camera request so that a menu built after showCamerabarcodeScanner still shows
     * the item.
     */
    boolean showCameraBarcode = false;

    private GestureDetector gestureDetector;

    protected Questionaire questionaire;
    protected Serviceday serviceday;
    protected Client client;
    /**
     * Taken from the discovery screen's result. Only when true does stopScanner switch Bluetooth
     * off.
     */
    private boolean isBluetoothEnabledByApp;
    private AlertDialog mDialogFromBarcodeScanner;

    /**
     * Runs the status check once right away on the calling thread. mStatusChecker then schedules
     * itself again on mHandler, so one call starts the 10-second loop.
     */
    void startBTDiscoveryTask() {
        if (mStatusChecker != null && Settings.isBluetoothScannerEnabled()) {
            mStatusChecker.run();
        }
    }

    /**
     * Removes the pending status check, which ends the loop until startBTDiscoveryTask runs again.
     */
    void stopBTDiscoveryTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the stack is part of the bundle even when super throws. An
        // IllegalStateException from super is logged and does not crash the activity.
        outState.putSerializable("answerStack", answerStack);
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            Log.wtf("AbstractQuestionaireActivity.onSaveInstanceState", e.getMessage());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The stack is replaced only when the key exists. Otherwise the list built at field
        // initialisation stays.
        if (savedInstanceState != null && savedInstanceState.containsKey("answerStack")) {
            answerStack = (ArrayList<BackEntry>) savedInstanceState.getSerializable("answerStack");
        }
    }

    /**
     * Must run before the first touch event, because dispatchTouchEvent and onTouchEvent both use
     * gestureDetector.
     */
    protected void initActivityView() {
        setContentView(R.layout.fragment_activity);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuView = findViewById(R.id.drawer);

        gestureDetector = new GestureDetector(this, new SwipeGesture(this));

        getActionBar().setTitle("");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passes through the gesture detector before normal dispatch, so swipes are
        // detected even over child views that consume the touch. The super result is still
        // returned, so those views keep working.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A step fragment handles back itself, for example by going to the previous question. Any
        // other fragment, or none, ends the activity.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof QuestionaireStep) {
            QuestionaireStep questionaireStep = (QuestionaireStep) fragment;
            questionaireStep.goBack();
        } else {
            // Only the feedback questionnaire also detaches the scanner, the status loop and the
            // barcode listener when it closes.
            if (this instanceof FeedbackQuestionaireActivity) {
                finish();
                stopScanner();
                stopBTDiscoveryTask();
                stopBarCodeListner();
            }
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private boolean isPause = false;

    @Override
    protected void onPause() {
        // Records the last activity time for AutoLogout. isPause then blocks restartScanner, and
        // the status loop stops until onResume.
        AutoLogout.setLastActive();
        isPause = true;
        stopBTDiscoveryTask();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBarCodeListner();
        stopBTDiscoveryTask();
        // Pairs with the registration in onCreate.
        unregisterReceiver(lostBlueToothReciever);
    }

    public void stopBarcodeListnerWithoutStop() {
        if (bluetoothScanner != null) {
            bluetoothScanner.removeBarcodeListenerWithoutStop(this);
        }
    }

    public void stopBarCodeListner() {
        if (bluetoothScanner != null) {
            bluetoothScanner.removeBarcodeListener(this);
        }
    }

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Returns at once while questionaire is still null, so the request is made again in
        // onResume.
        requestPermission();

        mHandler = new Handler();

        // The start fragment is added only on a fresh start. After recreation the fragment manager
        // restores the fragment itself. If findStartFragment gives null, the post-questionnaire
        // step is shown instead.
        if (savedInstanceState == null) {
            Fragment startFragment = findStartFragment();
            if (startFragment == null) {
                startFragment = getPostQuestionaireStep();
            }
            if (startFragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, startFragment).commitAllowingStateLoss();
            }
        }
        addMenueDrawerEntries();

        // Registered once per instance for ACL connect and disconnect broadcasts, and unregistered
        // in onDestroy.
        if (lostBlueToothReciever == null) {
            lostBlueToothReciever = new BluetoothLostReciever();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            registerReceiver(lostBlueToothReciever, intentFilter);
        }

    }

    protected void stopScanner() {
        // Does nothing while the Bluetooth scanner setting is off. Otherwise it stops the
        // scanner's worker thread, and it switches Bluetooth off only if the app switched it on
        // and the discovery screen is not taking over.
        if (Settings.isBluetoothScannerEnabled()) {
            if (bluetoothScanner != null) {
                bluetoothScanner.stopWorkerThread();
            }

            if (isBluetoothEnabledByApp && !isBluetoothDiscoveryActiviyStarting) {
                BluetoothScanner.disableBT();
            }
        }
    }


    private BluetoothLostReciever lostBlueToothReciever;
    private Timer bluetoothScannerStartTimer = new Timer();
    /**
     * Incremented by restartScanner and reset to 0 in onResume and when setScannerIcon sees
     * RUNNING.
     */
    private int triesToConnect = 0;

    @Override
    protected void onResume() {
        isPause = false;
        // The guard is cleared first so that the connect attempt below is not skipped because of a
        // guard left from before the pause.
        triesToConnect = 0;
        attemptiongToConnect = false;

        super.onResume();
        requestPermission();
        if (bluetoothScanner != null) {
            // Refreshes the scanner icon from the current status right after returning to the
            // screen.
            this.onScannerStatusUpdate(bluetoothScanner.currentScannerStatus, "");
        }

        attemptToConnectToBTScanner();
        startBTDiscoveryTask();
    }

    /**
     * Guard that allows one connect attempt per 5-second window. It is volatile so that a write
     * from one thread is seen by the others.
     */
    private volatile boolean attemptiongToConnect = false;

    /**
     * Trace: an attempt at 0 s sets the guard; a call at 2 s hits the guarded branch and returns,
     * scheduling another clear; the guard is cleared at 5 s, so the loop's next run at 10 s can
     * connect again.
     */
    private void attemptToConnectToBTScanner() {
        if (attemptiongToConnect) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptiongToConnect = false;
                }
            }, 5000);
            return;
        } else {

            attemptiongToConnect = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptiongToConnect = false;
                }
            }, 5000);

            if (Settings.isBluetoothScannerEnabled()) {
                // Needs BLUETOOTH_CONNECT on Android 12 (API 31) and later, and BLUETOOTH before
                // it. Without that permission it is requested with PERMISSION_REQUEST_SCANNER_CODE
                // and no connection is made this time.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(McApplication.getAppContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)) {
                    // The scanner is obtained, this activity is registered as its listener, and
                    // the connection is started on a new thread rather than on the main thread.
                    new Thread(new Runnable() {
                        public void run() {
                            if (bluetoothScanner == null)
                                bluetoothScanner = BluetoothScanner.getBluetoothScanner();
                            if (bluetoothScanner != null) {
                                bluetoothScanner.addBarcodeListener(AbstractQuestionaireActivity.this);
                                bluetoothScanner.connectToBluetooth();
                            }
                        }
                    }).start();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PermissionRequester.requestPermission(this, PERMISSION_REQUEST_SCANNER_CODE, Manifest.permission.BLUETOOTH_CONNECT);
                    } else {
                        PermissionRequester.requestPermission(this, PERMISSION_REQUEST_SCANNER_CODE, Manifest.permission.BLUETOOTH);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public synchronized void onBarcodeReceived(String barcodeToInterpret) {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof BluetoothScanner.OnBarcodeListener) {
            BluetoothScanner.OnBarcodeListener barcodeListener = (BluetoothScanner.OnBarcodeListener) fragment;
            barcodeListener.onBarcodeReceived(barcodeToInterpret);
        }
    }


    @Override
    public void onScannerStatusUpdate(ScannerStatus status, String status_message) {
        if (this.menuItemBluetoothScanner == null) {
            return;
        }
        this.setScannerIcon();
    }

    @Override
    public void onScannerException(ScannerException e) {
        if (e != null && this.menuItemBluetoothScanner != null) {
            // A scanner that is no longer running shows the error icon, whatever status the
            // application reports.
            if (!e.isScannerRunning) {
                this.menuItemBluetoothScanner.setIcon(R.drawable.ic_bluetooth_r);
            }
        }
        if (!isPause) {
            boolean isScannerRunning = e.isScannerRunning;
        }
    }

    private void restartScanner() {
        // Restarts only when the screen is visible and the scanner exists but is stopped, and
        // counts each try in triesToConnect.
        if (!isPause && this.bluetoothScanner != null && !this.bluetoothScanner.isRunning()) {
            triesToConnect += 1;
            bluetoothScanner.start(false);
        }
    }

    @Override
    public void onSwipeRight() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof QuestionaireStep) {
            // Swiping right moves forward, except on the signature and placement steps, which must
            // be left by their own controls.
            if (!(fragment instanceof SignatureHandler || fragment instanceof PlacementQuestionaireHandler)) {
                QuestionaireStep questionaireStep = (QuestionaireStep) fragment;
                questionaireStep.goNext();
            }
        }
    }

    @Override
    public void onSwipeLeft() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof QuestionaireStep) {
            // Swiping left goes back on every step except the signature step.
            if (!(fragment instanceof SignatureHandler)) {
                QuestionaireStep questionaireStep = (QuestionaireStep) fragment;
                questionaireStep.goBack();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (Settings.isBluetoothScannerEnabled()) {
            // The scanner icon is shown only when the Bluetooth scanner setting is on. Order 20
            // puts it before the drawer toggle, which has order 50.
            menuItemBluetoothScanner = menu.add(0, menu.NONE, 20, R.string.bluetooth_scan);
            setScannerIcon();
            menuItemBluetoothScanner.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        camerabarcode = menu.add(0, menu.NONE, 20, "Camera");
        camerabarcode.setIcon(R.drawable.ean13);
        camerabarcode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The camera item is created every time but is visible only when requested and the
        // Bluetooth scanner is off, so the two scanners are never offered together.
        if (showCameraBarcode && !Settings.isBluetoothScannerEnabled()) {
            camerabarcode.setVisible(true);
        } else {
            camerabarcode.setVisible(false);
        }

        menuItem = menu.add(0, menu.NONE, 50, R.string.menu);
        menuItem.setIcon(R.drawable.ic_drawer);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    /**
     * Reschedules itself in finally, so the 10-second loop continues even if the status check
     * throws. It tries to connect only while the status is ERROR or NOT_RUNNING.
     */
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                ScannerStatus scannerStatus = Application.getScannerStatus();
                if (scannerStatus.equals(BluetoothScanner.ScannerStatus.ERROR) || scannerStatus.equals(BluetoothScanner.ScannerStatus.NOT_RUNNING))
                    attemptToConnectToBTScanner();
            } finally {
                mHandler.postDelayed(mStatusChecker, 10 * 1000);
            }
        }
    };


    public void showCamerabarcodeScanner() {
        // Visibility changes at once if the menu exists. The flag makes a menu built later follow
        // the same choice.
        if (camerabarcode != null && !Settings.isBluetoothScannerEnabled()) {
            camerabarcode.setVisible(true);
        }
        showCameraBarcode = true;
    }

    public void hideCamerabarcodeScanner() {
        if (camerabarcode != null) {
            camerabarcode.setVisible(false);
        }
        showCameraBarcode = false;
    }

    /**
     * Callers must make sure menuItemBluetoothScanner is set. A status other than the four listed
     * leaves the icon unchanged.
     */
    private void setScannerIcon() {
        ScannerStatus status = Application.getScannerStatus();
        if (ScannerStatus.CONNECTING.equals(status)) {
            this.menuItemBluetoothScanner.setIcon(R.drawable.ic_bluetooth_o);
        } else if (ScannerStatus.RUNNING.equals(status)) {
            triesToConnect = 0;
            this.menuItemBluetoothScanner.setIcon(R.drawable.ic_bluetooth_g);
        } else if (ScannerStatus.NOT_RUNNING.equals(status)) {
            this.menuItemBluetoothScanner.setIcon(R.drawable.ic_bluetooth);
        } else if (ScannerStatus.ERROR.equals(status)) {
            this.menuItemBluetoothScanner.setIcon(R.drawable.ic_bluetooth_r);
        }
    }

    public void closeDawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle opens or closes the drawer on the END side and consumes the click.
        if (menuItem == item) {
            if (drawerLayout.isDrawerVisible(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            return handleBackHomeButton();
        }
        if (menuItemBluetoothScanner == item) {
            clickBluetoothIcon();
        }

        // On the placement step, "next" returns false before super is called, so this activity
        // does not consume the click.
        if (item.getTitle().equals(getString(R.string.next))) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null && fragment instanceof QuestionaireStep) {
                if (fragment instanceof PlacementQuestionaireHandler) {
                    return false;
                }
            }
        }

        if (camerabarcode == item) {
            openBarcodeScanCameraView();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The discovery screen takes over Bluetooth. The flag stops stopScanner from switching
     * Bluetooth off, and the local scanner, the listener and the status loop are stopped until
     * the discovery screen's result arrives.
     */
    private void clickBluetoothIcon() {
        isBluetoothDiscoveryActiviyStarting = true;
        Intent intentBluetooth = new Intent(this, BluetoothDiscoveryActivity.class);
        if (bluetoothScanner != null && bluetoothScanner.statusList != null) {
            intentBluetooth.putExtra("scannerLogMessages", bluetoothScanner.statusList.toArray(new String[0]));
        }
        // The flag goes to the discovery screen, which returns it in its result (read in
        // onActivityResult), so the app still knows whether it switched Bluetooth on.
        intentBluetooth.putExtra("isBluetoothEnabledByApp", isBluetoothEnabledByApp);
        startActivityForResult(intentBluetooth, BluetoothDiscoveryActivity.REQUEST_CODE);
        // The local scanner stops after the screen is launched. Because
        // isBluetoothDiscoveryActiviyStarting is already true, stopScanner does not switch
        // Bluetooth off here.
        stopBarCodeListner();
        stopBTDiscoveryTask();
        stopScanner();
    }

    protected abstract boolean handleBackHomeButton();

    protected abstract Fragment findStartFragment();

    protected abstract void addMenueDrawerEntries();


    @Override
    public void setQuestionaireSuccess(Integer meta) {
        if (serviceday.getSuccess() == null || !serviceday.getSuccess().equals(meta)) {
            serviceday.setSuccess(meta);
        }
    }


    public void openBarcodeScanCameraView() {
        // Without camera permission a toast is shown and the scanner does not open. The permission
        // itself is requested only through requestPermission.
        boolean hasCameraPermission = PermissionRequester.hasPermission(this, Manifest.permission.CAMERA);

        if (!hasCameraPermission) {
            Toast.makeText(this, "Die Kamera kann aufgrund fehlender App-Berechtigungen nicht geöffnet werden", Toast.LENGTH_LONG).show();
            return;
        }

        // The camera scanner is limited to EAN-8, EAN-13, QR and Code 128. The two booleans are
        // passed as they are to BarcodeCamScannerActivity.createIntent.
        Intent openCamScanner = BarcodeCamScannerActivity.createIntent(
                this,
                true,
                true,
                BarcodeFormat.EAN_8,
                BarcodeFormat.EAN_13,
                BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_128
        );

        startActivityForResult(openCamScanner, BarcodeCamScannerActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera scanner's result. The "#BARCODECAM#" prefix lets receivers tell camera
        // codes apart from Bluetooth ones, and empty text is ignored.
        if (resultCode == RESULT_OK && requestCode == BarcodeCamScannerActivity.REQUEST_CODE) {
            String text = data.getExtras().getString("text");
            if (text != null && text.length() > 0) {
                onBarcodeReceived("#BARCODECAM#" + text);
            }
            return;
        }


        // The return from the discovery screen. Reconnecting is delayed by 2 seconds so
        // that the connect attempt runs after this result has been handled.
        if (resultCode == RESULT_OK && requestCode == BluetoothDiscoveryActivity.REQUEST_CODE) {
            this.isBluetoothDiscoveryActiviyStarting = false;
            // This activity now uses the instance returned by reinitBluetoothScanner, not the one
            // stopped in clickBluetoothIcon.
            bluetoothScanner = BluetoothScanner.reinitBluetoothScanner();
            // False when the result carries no data.
            isBluetoothEnabledByApp = data != null && data.getBooleanExtra("isBluetoothEnabledByApp", false);
            // start Bluetooth again after 2 Seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptToConnectToBTScanner();
                }
            }, 2000);
        }

        // A result with this request code shows the scanned-article dialog when it carries a
        // "message" extra.
        if (requestCode == 3423) {
            if (data != null && data.hasExtra("message"))
                showBarcodeScannedArticle(data.getStringExtra("message"));
        }
        // Reached by every result except the camera one, which returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean getIsFrombarcodeScanner() {
        // Only valid when this is an ArticleQuestionaireActivity. For any other subclass the cast
        // throws ClassCastException.
        return ((ArticleQuestionaireActivity) this).isFromBarcodeScanner;
    }

    private void showBarcodeScannedArticle(String message) {
        // A dialog that is already showing gets the new text, so repeated scans update one dialog
        // instead of stacking several.
        if (mDialogFromBarcodeScanner != null && mDialogFromBarcodeScanner.isShowing()) {
            mDialogFromBarcodeScanner.setMessage("Article " + message + " is scanned");
            return;
        }
        mDialogFromBarcodeScanner = new AlertDialog.Builder(this).setMessage("Article " + message + " is scanned")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    // The OK button needs no action, because AlertDialog buttons close the dialog
                    // on their own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .show();
    }

    @Override
    public ArrayList<BackEntry> getAnswerStack() {
        return answerStack;
    }

    @Override
    public Questionaire getQuestionaire() {
        return questionaire;
    }

    @Override
    public Serviceday getServiceday() {
        return serviceday;
    }

    /**
     * Asks only after a questionnaire is loaded. Camera permission is needed only if it has a live
     * picture, signature, article or article-assortment question.
     */
    protected void requestPermission() {
        if (this.questionaire == null) {
            return;
        }

        PermissionRequester requester = new PermissionRequester(this, PERMISSION_REQUEST_CAMERA_CODE);
        // The type names are joined into the SQL text, and the questionnaire id is bound as a
        // parameter.
        String imagesQuerry = "SELECT * FROM question WHERE questionaire_id = ? AND deleted = 0 AND type IN ('" + QuestionType.picture + "','" + QuestionType.signature + "','" + QuestionType.article + "','" + QuestionType.article_sortiment + "') ORDER BY sort_order ASC ";
        String[] querryParams = new String[]{this.questionaire.getId() + ""};
        if (Dao.readObjects(Question.class, imagesQuerry, querryParams).size() > 0) {
            requester.addRequest(Manifest.permission.CAMERA);
        }
        if (Settings.isBluetoothScannerEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (!PermissionRequester.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT) || !PermissionRequester.hasPermission(this, Manifest.permission.BLUETOOTH_SCAN))) {
                // Each block below that applies replaces requester, so one call sends only the
                // last group that applies. Example: scanner setting on, API 31 and coarse location
                // missing, so only ACCESS_COARSE_LOCATION is sent; the other requests wait for
                // later calls from onResume.
                requester = new PermissionRequester(this, PERMISSION_REQUEST_SCANNER_CODE);
                requester.addRequest(Manifest.permission.BLUETOOTH_SCAN);
                requester.addRequest(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        if (Settings.isBluetoothScannerEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionRequester.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                requester = new PermissionRequester(this, PERMISSION_REQUEST_SCANNER_LOCATION_CODE);
                requester.addRequest(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        if (Settings.isBluetoothScannerEnabled()) {
            if (!PermissionRequester.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requester = new PermissionRequester(this, PERMISSION_REQUEST_SCANNER_LOCATION_CODE);
                requester.addRequest(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // When none of the scanner blocks applies, this sends the camera requester, which may hold
        // no request.
        requester.sendRequest();
    }
}
