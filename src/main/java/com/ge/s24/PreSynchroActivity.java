/*
 * Lists the service days changed since the last synchronisation, lets the user open the answers of
 * one, and starts the synchronisation screen. onCreate reads the rows into the list adapter with a
 * single SQL query. Tapping a row opens AnswerOverviewActivity. The synchro button first checks
 * for a synchronisation already running. On API level 29 and above it also checks the
 * network-state permission before handing over to SynchroActivity and closing this screen.
 */
package com.ge.s24;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.feedback.AnswerOverviewActivity;
import com.ge.s24.util.AutoLogout;
import com.mc.framework.McApplication;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.db.Dao;
import com.mc.framework.synchro.AndroidSynchroHandler;
import com.mc.framework.util.PermissionRequester;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreSynchroActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

    private static final int PERMISSION_RESULT_CODE = 1;
    private PermissionRequester permissionRequester;

    @Override
    protected void onPause() {
        AutoLogout.setLastActive();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AutoLogout.check(getBaseContext());
        super.onResume();
    }

    /**
     * One list row. The field names match the column aliases of the query in onCreate: id,
     * real_date, real_time_from, real_time_to, place, service, client. fillView shows only the
     * dates, client and service.
     */
    public static final class Data {
        public long id;
        public Date real_date;
        public Date real_time_from;
        public Date real_time_to;
        public String place;
        public String service;
        public String client;
    }

    CustomViewListAdapter<Data> adapter = new CustomViewListAdapter<Data>() {

        // The date and time patterns come from string resources and are formatted with the German
        // locale, once per adapter instance.
        SimpleDateFormat date = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.date_format), Locale.GERMANY);
        SimpleDateFormat time = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.time_format), Locale.GERMANY);

        @Override
        public void fillView(View view, Data data) {
            ((TextView) view.findViewById(R.id.dateTime)).setText(date.format(data.real_date) + ", " + time.format(data.real_time_from) + getString(R.string.bis) + time.format(data.real_time_to));
            ((TextView) view.findViewById(R.id.clientService)).setText(data.client + " / " + data.service);
        }

        @Override
        public View createView(ViewGroup parent, Data data) {
            return getLayoutInflater(parent).inflate(R.layout.item_synchro_visit, parent, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requester exists only from API level 29. Every later use sits behind the same SDK
        // check, so it is never touched while null.
        if (Build.VERSION.SDK_INT >= 29) {
            permissionRequester = new PermissionRequester(
                    this,
                    PERMISSION_RESULT_CODE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    getString(R.string.synchro_permission_description));
        }

        setContentView(R.layout.pre_synchro_activity);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        ((ListView) findViewById(R.id.listView)).setOnItemClickListener(this);

        getActionBar().setTitle("");
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Joins each service day to its place and organisation, and to its service, client and
        // global client. It keeps only days with a real date whose mod_stamp is above the last
        // synchronised stamp, sorted by date and times. The place column is built as "name in
        // street, city", e.g. "Shop in Main St 1, Town".
        final String query = "" +
                "SELECT sd.id, " +
                "sd.real_date,  " +
                "sd.real_time_from,  " +
                "sd.real_time_to,  " +
                "po.name || ' in '||po.street || ', ' || po.city place,    " +
                "s.name service,  " +
                "cg.name client" +
                " FROM serviceday sd JOIN place p   ON sd.place_id = p.id JOIN place_orga po   ON p.place_orga_id = po.id JOIN service s   ON sd.service_id = s.id JOIN client c   ON s.client_id = c.id JOIN client_global cg   ON c.client_global_id = cg.id WHERE sd.real_date IS NOT NULL   AND sd.mod_stamp > " + Application.getLastSynchedServicedayModStamp() +
                "  ORDER BY sd.real_date, sd.real_time_from, sd.real_time_to ";


        if (adapter.isEmpty()) {
            adapter.addAll(Dao.readContainerObjects(Data.class, query));
        }
    }

    public void onSynchro(View view) {
        if (AndroidSynchroHandler.getInstance().isRunning()) {
            Toast.makeText(this, R.string.please_wait_until_synchro_finished, Toast.LENGTH_LONG).show();
        } else {
            // The SDK comparison runs first and short-circuits, so on older devices the requester
            // is never queried.
            if (Build.VERSION.SDK_INT >= 29 && permissionRequester.isPermissionRequestNeeded()) {
                permissionRequester.sendRequest();
            } else {
                startSynchro();
            }
        }
    }

    /**
     * Start the synchro activity and close this one
     */
    private void startSynchro() {
        startActivity(new Intent(this, SynchroActivity.class));
        // Closes this list so it is not left behind the synchro screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AnswerOverviewActivity.class);
        // The row's serviceday id is passed under the key "servicedayId".
        intent.putExtra("servicedayId", adapter.getItem(position).id);

        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by permissionRequester is handled here. A grant starts the
        // synchronisation, and a denial shows the explanation and starts nothing.
        if (requestCode == PERMISSION_RESULT_CODE) {
            if (PermissionRequester.isGranted(grantResults)) {
                startSynchro();
            } else {
                PermissionRequester.showPermissionDenied(this, getString(R.string.synchro_permission_description), 0);
            }
        }
    }

}
