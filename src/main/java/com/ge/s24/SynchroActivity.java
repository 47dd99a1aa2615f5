/*
 * Shows the progress of one synchronisation run and keeps the user on the screen until it ends.
 * onCreate either re-attaches to a run already under way or builds a start request from the intent
 * extras and starts the shared handler, passing in the SynchroView and this activity's listener.
 * The listener and onCreate both set synchroEnded, which onBackPressed reads. When a run ends,
 * initSynchroView swaps the cancel button for the overview button. On Android Q and later, a
 * missing network-state permission is requested first, and the activity relaunches itself with the
 * same intent once it is granted.
 */
package com.ge.s24;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Mission;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.synchro.AndroidSynchroHandlerS24;
import com.ge.s24.synchro.CompleteServicedaySynchroFinishedListener;
import com.ge.s24.synchro.Synchro;
import com.ge.s24.util.AutoLogout;
import com.ge.s24.util.UpdateS24;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;
import com.mc.framework.synchro.OnSynchroEventListener;
import com.mc.framework.synchro.SynchroView;
import com.mc.framework.util.PermissionRequester;

import java.util.HashMap;
import java.util.Map;

import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.events.SynchroStartEvent;
import moco.p2s.client.protocol.TodoRequest;

public class SynchroActivity extends FragmentActivity {

  /**
   * Shows progress for the run and is registered on the handler as a second event listener next to
   * synchroEvent.
   */
  private SynchroView synchroView;
  /**
   * Stays false until the end of a run is seen; while false, onBackPressed and the up arrow only
   * show a wait toast.
   */
  protected boolean synchroEnded;
  /**
   * A start event shows the cancel button. An end event, or any other event that arrives while the
   * handler is no longer running and no end has been recorded, marks the run ended and shows the
   * finish controls.
   */
  protected OnSynchroEventListener synchroEvent = new OnSynchroEventListener() {

    @Override
    public void onSynchroEvent(SynchroEvent event) {
      if (event instanceof SynchroStartEvent) {
        SynchroActivity.this.setCancelButtonVisible();
      }
      else if ((!synchroEnded && !synchroHandler.isRunning()) || event instanceof SynchroEndEvent) {
        synchroEnded = true;
        SynchroActivity.this.initSynchroView();
      }
    }
  };

  /**
   * Comes from getInstance and is used as a lock in onCreate, so every instance of this screen
   * shares the same handler.
   */
  private AndroidSynchroHandlerS24 synchroHandler;
  /**
   * Holds the cancel confirmation so that initSynchroView can close it if the run ends before the
   * user answers.
   */
  private AlertDialog alertDialog;
  private PermissionRequester permissionRequester;

  public SynchroActivity() {
    super();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created only on Q and later; every later use sits behind the same version check, because on
    // older versions the field stays null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      permissionRequester = new PermissionRequester(this,
              PERMISSION_RESULT_CODE,
              Manifest.permission.ACCESS_NETWORK_STATE,
              getString(R.string.synchro_permission_description)
      );

    setContentView(R.layout.synchro_activity);
    synchroView = (SynchroView) findViewById(R.id.synchroView);


    synchroHandler = AndroidSynchroHandlerS24.getInstance();

    // A recreated screen never starts a new run. It either shows the finished state or registers
    // both listeners again on the run still in progress.
    if (savedInstanceState != null) {
      if (!synchroHandler.isRunning()) {
        synchroEnded = true;
        initSynchroView();
      } else {
        synchroHandler.addOnSynchroEventListener(synchroEvent);
        synchroHandler.addOnSynchroEventListener(synchroView);
        setCancelButtonVisible();
      }
    } else {
      // Returns without starting; onRequestPermissionsResult then relaunches or closes the screen.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissionRequester.isPermissionRequestNeeded()) {
        permissionRequester.sendRequest();
        return;
      }
      // Holding the handler's monitor keeps the isRunning check and the start call together
      // against any other code that locks the same handler.
      synchronized (synchroHandler) {
        // No second run is started. The overview button is shown, but synchroEnded stays false, so
        // the back key still only shows the wait toast.
        if (synchroHandler.isRunning()) {
          initSynchroView();
          return;
        }

        final TodoRequest startRequest = McApplication.getSynchroConfiguration().getStartRequest();

        Serviceday serviceday = null;
        Mission mission = null;
        Intent intent = getIntent();
        // Each extra is optional and is read only when its key is present; a serviceday extra
        // takes precedence over a mission extra below.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("serviceday")) {
          serviceday = (Serviceday) intent.getExtras().get("serviceday");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("mission")) {
          mission = (Mission) intent.getExtras().get("mission");
        }
        // Defaults to false when the extra is absent, and the stored value is unboxed from
        // Boolean.
        boolean hasArticleSortimentQuestion = (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("hasArticleSortimentQuestion")) ? (Boolean) intent.getExtras().get("hasArticleSortimentQuestion") : false;

        // The parameters choose the kind of run: feedback for one place and service, fast
        // acceptance of one mission, or a full transmit of servicedays after their mod stamps are
        // refreshed.
        Map<String, String> params = new HashMap<String, String>();
        if (serviceday != null) {
          params.put("get_last_feedback", "true");
          params.put("placeId", serviceday.getPlaceId().toString());
          params.put("serviceId", serviceday.getServiceId().toString());
          params.put("hasArticleSortimentQuestion", hasArticleSortimentQuestion ? "true" : "false");
        }
        else if (mission != null) {
          params.put("get_fast_mission_acceptance", "true");
          params.put("missionId", "" + mission.getId());
        }
        else {
          // ModStamps der erledigten, seit der letzten Synchronisation geänderten Termine aktualisieren
          Database.getDatabase().execSQL("UPDATE serviceday SET mod_stamp = "+Application.getModStamp()+", mod_user = '"+ Application.getLoginUser()+"'" +
              " WHERE real_date IS NOT NULL " +
              "  AND mod_stamp > "+Application.getLastSynchedServicedayModStamp());
          params.put("servicedays", "transmit");
        }

        // Added in every branch, so the server always learns whether unsynchronised servicedays
        // exist.
        boolean hasUnsynchedServicedays = ServicedayDao.hasUnsynchedServicedays();
        params.put("enableServicedaySynchro", hasUnsynchedServicedays ? "1" : "0");

        // The stamp is taken before the run starts and is handed to the finish listener together
        // with the same params map.
        long lastModStamp = Application.getModStamp();

        // The request keeps the protocol id and action of the configured start request but
        // replaces its parameters with params.
        synchroHandler.start(
                new TodoRequest(startRequest.getProtocolId(),startRequest.getAction(), params),
                synchroView,
                new CompleteServicedaySynchroFinishedListener(synchroHandler, lastModStamp, params),
                synchroEvent
        );
      }
    }
  }

  /**
   * Lets onRequestPermissionsResult recognise the answer to this screen's own request.
   */
  private static final int PERMISSION_RESULT_CODE = 1;

  /**
   * runOnUiThread runs the block directly on the UI thread or posts it there, so listener
   * callbacks can call this. A pending app update is installed before the finish controls appear.
   */
  private void initSynchroView() {
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Button button=(Button)findViewById(com.ge.s24.R.id.button);
          Button buttonCancel=(Button)findViewById(com.ge.s24.R.id.btnCancel);
          if(UpdateS24.isUpdateAvailable()){
            UpdateS24.installUpdate(button.getContext());
          }
          button.setVisibility(View.VISIBLE);
          buttonCancel.setVisibility(View.GONE);
          getActionBar().setDisplayHomeAsUpEnabled(true);
          // Closes an open cancel confirmation so that no stop can be confirmed after the run has
          // ended.
          if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
          }
        }
      });
  }

  private void setCancelButtonVisible() {
    runOnUiThread(new Runnable() {

        @Override
        public void run() {
          Button buttonCancel=(Button)findViewById(com.ge.s24.R.id.btnCancel);
          buttonCancel.setVisibility(View.VISIBLE);
        }
      });
  }

  @Override
  protected void onPause() {
    // The last-active time is stored on pause, and AutoLogout.check runs on resume.
    AutoLogout.setLastActive();
    super.onPause();
  }

  @Override
  protected void onResume() {
    AutoLogout.check(getBaseContext());
    super.onResume();
  }

  /**
   * Closes the screen once the overview button is visible, without checking synchroEnded.
   */
  public void onOverview(View view) {
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The up arrow goes through onBackPressed, so it is blocked in the same way while a run is
    // going.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    if (!synchroEnded) {
      Toast.makeText(this, getString(R.string.please_wait_for_synchro), Toast.LENGTH_LONG).show();
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // On a grant, the screen finishes and restarts with the same intent, so onCreate runs with no
    // saved state and starts the run. On a denial, the screen closes without syncing.
    if (requestCode == PERMISSION_RESULT_CODE) {
      if (PermissionRequester.isGranted(grantResults)){
        final Intent intent = getIntent();
        finish();
        startActivity(intent);
      }else {
        Toast.makeText(this, getString(R.string.synchro_permission_description), Toast.LENGTH_SHORT).show();
        finish();
      }
    }
  }

  /**
    * Fragt nach, ob die laufende Synchronisation abgebrochen werden soll.
    */
  public void onCancelSynchro(View view) {
    // The dialog cannot be dismissed by tapping outside it, so only yes or no closes it; the
    // reference is kept for initSynchroView.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("SALES 360 neo");
    builder.setMessage(getString(R.string.cancelSynchroConfirmMsg));
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          SynchroActivity.this.onCancelSynchroConfirmed();
        }
      });
    builder.setCancelable(false);
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    AlertDialog alert = builder.show();
    this.alertDialog = alert;
  }

  /**
   * Disabling the button stops a second stop request. The end of the run is then reported through
   * synchroEvent, which shows the finish controls.
   */
  public void onCancelSynchroConfirmed() {
    findViewById(R.id.btnCancel).setEnabled(false);
    Synchro.stop();
  }
}
