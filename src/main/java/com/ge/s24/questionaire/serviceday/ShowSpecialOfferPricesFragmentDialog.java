/*
 * Shows a dialog listing the 'AP' type prices of one place. It opens on the prices active today,
 * and a button switches to those still running on or after next Monday, with another to switch
 * back. newInstance stores the place id, onCreate reads it, and onCreateDialog inflates the layout
 * and keeps its views in fields. onStart then loads today's prices. Each loader replaces the
 * adapter contents and calls setEmptyList, so either the list or the empty text is visible.
 */
package com.ge.s24.questionaire.serviceday;

import android.annotation.SuppressLint;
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

public class ShowSpecialOfferPricesFragmentDialog extends DialogFragment {
    private long placeId;
    private ListView listView;
    private TextView list_empty;
    private View view;
    /**
     * Switches to next week's prices; it is hidden while that view is shown.
     */
    private Button button;
    /**
     * Switches back to today's prices; it is hidden while today's view is shown.
     */
    private Button button2;

    /**
     * This is the only factory and it takes no next-week flag, so the dialog always opens on
     * today's prices.
     */
    public static ShowSpecialOfferPricesFragmentDialog newInstance(long placeId) {
        final Bundle args = new Bundle();
        args.putLong("placeId", placeId);

        ShowSpecialOfferPricesFragmentDialog fragment = new ShowSpecialOfferPricesFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on the arguments set by newInstance; Bundle.getLong returns 0 if the key is
        // missing.
        placeId = getArguments().getLong("placeId");
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.special_offer_prices);
        // Uses the same layout as the priorities dialog, which is why the button ids and the list
        // ids match there.
        view = getActivity().getLayoutInflater().inflate(R.layout.placement_priorities_extra_button, null);

        builder.setView(view).setPositiveButton(R.string.close, null);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(getString(R.string.special_offer_prices));

        // getButton reaches the positive button only after the dialog is shown, so the dismiss
        // handler is attached here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });


        listView = view.findViewById(R.id.listView);
        button = view.findViewById(R.id.showNextPrices);
        button2 = view.findViewById(R.id.showRegularPrices);
        // Only this button is relabelled; the next-week button keeps the text given in the layout.
        button2.setText(R.string.show_special_offer_prices);

        listView.setAdapter(priceAdapter);

        // Reloads before swapping visibility, so the visible button always leads to the view not
        // currently shown.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPricesForNextWeek();
                button2.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPrices();
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.GONE);
            }
        });

        // Needs to be assigned before onStart, because setEmptyList reads it.
        list_empty = view.findViewById(R.id.list_empty);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadPrices();

        setEmptyList();
    }

    /**
     * Reflects the adapter as it is now, so it must be called after the adapter contents change.
     */
    private void setEmptyList() {
        listView.setVisibility(priceAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        list_empty.setVisibility(priceAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Special offer prices ('AP') active today
    private void loadPrices() {

        // The inner query makes one row per price. The left join keeps prices with no marketing
        // mapping and shows '-' for them, and the dates become a day.month.year range. The outer
        // query groups by id, so each price appears once, ordered by latest end date first and
        // then by marketing name. Only prices of type 'AP' active on the current date are kept.
        String sql = "SELECT id, "
                + "\t\tMAX(marketing) AS marketing, "
                + "\t\tMAX(num) AS num, "
                + "\t\tMAX(name) AS name, "
                + "\t\tMAX(price) AS price, "
                + "\t\tMAX(priceDate) AS priceDate, "
                + "\t\tMAX(active_from) AS active_from, "
                + "\t\tMAX(active_to) AS active_to "
                + "FROM ( "
                + "SELECT pp.id, " +
                " IFNULL(marketing.name, '-') AS marketing, " +
                " pp.num AS num, " +
                " pp.name AS name, " +
                " pp.price AS price, " +
                " strftime('%d.%m.%Y', pp.active_from) || ' - ' || strftime('%d.%m.%Y', pp.active_to) AS priceDate, " +
                " pp.active_from AS active_from, " +
                " pp.active_to AS active_to " +
                "FROM placement_price pp " +
                "LEFT JOIN client_mapping marketing " +
                "  ON pp.marketing_mapping_id = marketing.id " +
                "WHERE pp.deleted = 0 " +
                " AND CURRENT_DATE BETWEEN DATE(pp.active_from) AND DATE(pp.active_to) " +
                " AND pp.price_type = 'AP' " +
                " AND pp.place_id = ? " +
                "ORDER BY pp.active_to DESC, marketing.name, pp.name " +
                ") " +
                "GROUP BY id " +
                "ORDER by active_to DESC, marketing";


        // The place id is bound as a string to the single placeholder.
        final List<Price> prices = Dao.readContainerObjects(Price.class, sql, new String[]{"" + placeId});

        // Clearing first makes the new result replace the other view's rows.
        priceAdapter.clear();
        priceAdapter.addAll(prices);

        setEmptyList();
    }

    // Special offer prices still active on or after next Monday
    private void loadPricesForNextWeek() {

        // This matches the query above except that it keeps prices ending next Monday or later,
        // with no lower bound on the start date.
        String sql = "SELECT id, "
                + "\t\tMAX(marketing) AS marketing, "
                + "\t\tMAX(num) AS num, "
                + "\t\tMAX(name) AS name, "
                + "\t\tMAX(price) AS price, "
                + "\t\tMAX(priceDate) AS priceDate, "
                + "\t\tMAX(active_from) AS active_from, "
                + "\t\tMAX(active_to) AS active_to "
                + "FROM ( "
                + "SELECT pp.id, " +
                " IFNULL(marketing.name, '-') AS marketing, " +
                " pp.num AS num, " +
                " pp.name AS name, " +
                " pp.price AS price, " +
                " strftime('%d.%m.%Y', pp.active_from) || ' - ' || strftime('%d.%m.%Y', pp.active_to) AS priceDate, " +
                " pp.active_from AS active_from, " +
                " pp.active_to AS active_to " +
                "FROM placement_price pp " +
                "LEFT JOIN client_mapping marketing " +
                "  ON pp.marketing_mapping_id = marketing.id " +
                "WHERE pp.deleted = 0 " +
                " AND DATE(pp.active_to) >= DATE(?) AND pp.price_type = 'AP' " +
                " AND pp.place_id = ? " +
                "ORDER BY pp.active_to DESC, marketing.name, pp.name " +
                ") " +
                "GROUP BY id " +
                "ORDER by active_to DESC, marketing";

        // The timestamp format is one that DATE() in the query can parse. The bind values follow
        // the placeholder order: the date first, then the place id.
        String nextMonday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(DateUtils.getNextMonday(new Date(System.currentTimeMillis())));
        final List<Price> prices = Dao.readContainerObjects(Price.class, sql, new String[]{nextMonday, placeId + ""});

        priceAdapter.clear();
        priceAdapter.addAll(prices);

        setEmptyList();
    }

    /**
     * Created as a field initializer, so it exists before onCreateDialog attaches it to the list.
     */
    private CustomViewListAdapter<Price> priceAdapter = new CustomViewListAdapter<Price>() {
        @Override
        public View createView(ViewGroup parent, Price item) {
            return getLayoutInflater(parent).inflate(R.layout.item_placement_price, parent, false);
        }

        // Each text is copied as read from the row, including the price, which is held as a
        // string.
        @Override
        public void fillView(View view, Price item) {

            ((TextView) view.findViewById(R.id.num)).setText(item.num);
            ((TextView) view.findViewById(R.id.name)).setText(item.name);
            ((TextView) view.findViewById(R.id.price)).setText(item.price);
            ((TextView) view.findViewById(R.id.priceDate)).setText(item.priceDate);
        }

    };

    /**
     * One instance is built for each grouped row. The marketing and active date columns the query
     * also returns have no field here.
     */
    public final static class Price {
        long id;
        String num;
        String name;
        String price;
        String priceDate;
    }
}
