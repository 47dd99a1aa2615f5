/*
 * Lists one place's regular prices, the rows of price type 'NP', in an alert dialog with a close
 * button. Two more buttons switch the list between prices active today and prices whose period
 * ends on next Monday or later. The place id travels through the arguments. onCreateDialog binds
 * the shared adapter and wires the buttons, and onStart loads today's prices. Both load methods
 * clear and refill that adapter and then call setEmptyList, so the list or the empty text matches
 * the most recent load.
 */
package com.ge.s24.questionaire.serviceday;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.util.DateUtils;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.db.Dao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowNormalPricesFragmentDialog extends DialogFragment {

    private View view;

    private ListView listView;
    private TextView list_empty;
    /**
     * button loads next week's prices and button2 returns to today's. Each click hides the clicked
     * button and shows the other, so after any click only one of them is visible.
     */
    private Button button;
    private Button button2;

    private long placeId;

    /**
     * Stores the id under "placeId", the key onCreate reads back, so it survives recreation of the
     * fragment.
     */
    public static ShowNormalPricesFragmentDialog newInstance(long placeId) {
        Bundle bundle = new Bundle();
        bundle.putLong("placeId", placeId);

        ShowNormalPricesFragmentDialog fragment = new ShowNormalPricesFragmentDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        placeId = bundle.getLong("placeId");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.special_offer_prices);

        view = getActivity().getLayoutInflater().inflate(R.layout.placement_priorities_extra_button, null);
        // The close listener is replaced in onShow, when the positive button exists; that handler
        // only dismisses.
        builder.setView(view).setPositiveButton(R.string.close, null);

        final AlertDialog dialog = builder.create();
        // This title replaces the one set on the builder, so the dialog shows the
        // show_regular_prices string.
        dialog.setTitle(getString(R.string.show_regular_prices));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Looked up here because onStart and the load methods need these views after
        // onCreateDialog has run.
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(priceAdapter);

        button = view.findViewById(R.id.showNextPrices);
        button2 = view.findViewById(R.id.showRegularPrices);
        button2.setText(R.string.show_regular_prices);
        // the two buttons toggle between current and next week's prices
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click queries the database again; nothing is cached between the two views.
                loadPricesForNextWeek();
                button2.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches back to the rows active today and restores the button for next week.
                loadPrices();
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.GONE);
            }
        });
        list_empty = view.findViewById(R.id.list_empty);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start loads the prices active today.
        loadPrices();
        setEmptyList();
    }

    /**
     * Shows only list_empty when the adapter has zero rows, and only the list otherwise. It is
     * called after each load so the views follow the latest result.
     */
    private void setEmptyList() {
        listView.setVisibility(priceAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        list_empty.setVisibility(priceAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPrices() {
        // The inner query takes the bound place's undeleted 'NP' prices whose period contains
        // today, with both DATE bounds inclusive. It shows a missing marketing name as '-' and
        // formats the period as "dd.mm.yyyy - dd.mm.yyyy". The outer GROUP BY id keeps one row per
        // price through MAX and orders by the raw active_to, latest end first, then by marketing.
        String sql = ""
                + "SELECT id, "
                + "\t\tMAX(marketing) AS marketing, "
                + "\t\tMAX(num) AS num, "
                + "\t\tMAX(name) AS name, "
                + "\t\tMAX(price) AS price, "
                + "\t\tMAX(priceDate) AS priceDate, "
                + "\t\tMAX(active_from) AS active_from, "
                + "\t\tMAX(active_to) AS active_to "
                + "FROM ( "
                + "SELECT pp.id, "
                + " IFNULL(marketing.name, '-') AS marketing, "
                + " pp.num AS num, "
                + " pp.name AS name, "
                + " pp.price AS price, "
                + " strftime('%d.%m.%Y', pp.active_from) || ' - ' || strftime('%d.%m.%Y', pp.active_to) AS priceDate, "
                + " pp.active_from AS active_from, "
                + " pp.active_to AS active_to "
                + "FROM placement_price pp "
                + "LEFT JOIN client_mapping marketing "
                + "  ON pp.marketing_mapping_id = marketing.id "
                + "WHERE pp.deleted = 0 "
                + " AND CURRENT_DATE BETWEEN DATE(pp.active_from) AND DATE(pp.active_to) "
                + " AND pp.price_type = 'NP' "
                + " AND pp.place_id = ? "
                + "ORDER BY pp.active_to DESC, marketing.name, pp.name "
                + ") GROUP BY id ORDER by active_to DESC, marketing";
        // The place id is passed as text for the single ? placeholder.
        String[] selectionArgs = new String[]{placeId + ""};

        List<Price> prices;
        prices = Dao.readContainerObjects(Price.class, sql, selectionArgs);
        priceAdapter.clear();
        // Clearing first replaces whatever set of prices was shown before instead of appending to
        // it.
        priceAdapter.addAll(prices);
        setEmptyList();
    }

    private void loadPricesForNextWeek() {
        // Matches loadPrices except for the date filter: any price whose end date falls on or
        // after the bound date qualifies. So a price active today that runs to next Monday or
        // later appears alongside prices that start later. The first ? takes the date and the
        // second the place id, in the order of selectionArgs.
        String sql = ""
                + "SELECT id, "
                + "\t\tMAX(marketing) AS marketing, "
                + "\t\tMAX(num) AS num, "
                + "\t\tMAX(name) AS name, "
                + "\t\tMAX(price) AS price, "
                + "\t\tMAX(priceDate) AS priceDate, "
                + "\t\tMAX(active_from) AS active_from, "
                + "\t\tMAX(active_to) AS active_to "
                + "FROM ( "
                + "SELECT pp.id, "
                + " IFNULL(marketing.name, '-') AS marketing, "
                + " pp.num AS num, "
                + " pp.name AS name, "
                + " pp.price AS price, "
                + " strftime('%d.%m.%Y', pp.active_from) || ' - ' || strftime('%d.%m.%Y', pp.active_to) AS priceDate, "
                + " pp.active_from AS active_from, "
                + " pp.active_to AS active_to "
                + "FROM placement_price pp "
                + "LEFT JOIN client_mapping marketing "
                + "  ON pp.marketing_mapping_id = marketing.id "
                + "WHERE pp.deleted = 0 "
                + " AND DATE(pp.active_to) >= DATE(?)"
                + " AND pp.price_type = 'NP' "
                + " AND pp.place_id = ? "
                + "ORDER BY pp.active_to DESC, marketing.name, pp.name "
                + ") GROUP BY id ORDER by active_to DESC, marketing";

        // The result is formatted as "yyyy-MM-dd HH:mm:ss", a form SQLite's DATE() parses, and
        // DATE() then drops the time part. The fixed locale keeps the output independent of the
        // device locale.
        Date nextMonday = DateUtils.getNextMonday(new Date (System.currentTimeMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
        String nextMondayFormatted = sdf.format(nextMonday);

        // The order must follow the placeholders: the date first, then the place id.
        String[] selectionArgs = new String[]{nextMondayFormatted, placeId + ""};

        List<Price> prices;
        prices = Dao.readContainerObjects(Price.class, sql, selectionArgs);
        priceAdapter.clear();
        priceAdapter.addAll(prices);
        setEmptyList();
    }

    /**
     * Shared by both load methods. The query's marketing column is not shown in the row.
     */
    private CustomViewListAdapter<Price> priceAdapter = new CustomViewListAdapter<Price>() {
        @Override
        public void fillView(View v, Price price) {
            ((TextView) v.findViewById(R.id.num)).setText(price.num);
            ((TextView) v.findViewById(R.id.name)).setText(price.name);
            ((TextView) v.findViewById(R.id.price)).setText(price.price);
            ((TextView) v.findViewById(R.id.priceDate)).setText(price.priceDate);
        }

        @Override
        public View createView(ViewGroup parent, Price item) {
            // The row is inflated without attaching it to parent, so the ListView adds the row
            // itself.
            return getLayoutInflater(parent).inflate(R.layout.item_placement_price, parent, false);
        }

    };

    /**
     * Holds one result row, with fields named after the query's column aliases. The price stays as
     * text and is shown exactly as stored.
     */
    public static final class Price {
        long id;
        String name;
        String num;
        String price;
        String priceDate;
    }
}
