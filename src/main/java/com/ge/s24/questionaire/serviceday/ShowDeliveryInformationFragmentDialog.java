/*
 * Lists one place's deliveries that are not deleted and are due today or later, read from the
 * local database, in an alert dialog with a close button. newInstance stores the place id in the
 * arguments and onCreate reads it back. onCreateDialog builds the dialog and attaches the shared
 * adapter to its list. Each onStart runs the query, refills that adapter and shows either the list
 * or the empty-text view.
 */
package com.ge.s24.questionaire.serviceday;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.db.Dao;

import java.util.List;

public class ShowDeliveryInformationFragmentDialog extends DialogFragment {

    private View view;

    private ListView listView;
    private TextView list_empty;

    private long placeId;

    /**
     * Keeps the id in the arguments bundle under "placeId", the key onCreate reads, so the id is
     * still there when the fragment is recreated from its arguments.
     */
    public static ShowDeliveryInformationFragmentDialog newInstance(long placeId) {
        Bundle bundle = new Bundle();
        bundle.putLong("placeId", placeId);

        ShowDeliveryInformationFragmentDialog fragment = new ShowDeliveryInformationFragmentDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects the arguments set by newInstance. The id is read once here and bound into every
        // later query.
        placeId = bundle.getLong("placeId");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.deliveries);

        view = getActivity().getLayoutInflater().inflate(R.layout.placement_priorities, null);
        // The null listener is replaced in onShow, because getButton only returns the positive
        // button once the dialog has been shown.
        builder.setView(view).setPositiveButton(R.string.close, null);

        final AlertDialog dialog = builder.create();
        dialog.setTitle(getString(R.string.deliveries));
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

        // onStart uses listView and list_empty, so they must be looked up here first.
        // DialogFragment calls onCreateDialog before onStart.
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(deliveryAdapter);

        list_empty = view.findViewById(R.id.list_empty);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the list is read again whenever the dialog becomes visible.
        loadDeliveries();

        // Exactly one of the list and the empty-text view is visible. With zero rows only
        // list_empty shows.
        listView.setVisibility(deliveryAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        list_empty.setVisibility(deliveryAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadDeliveries() {
        // The inner query picks the bound place's undeleted deliveries due today or later. It
        // replaces a missing brand or marketing name with '-' and a missing special offer price
        // with 0, and formats the date day first. The outer query keeps one row per id through
        // MAX. It sorts by the raw date, newest first, because day-first text would order by day
        // before month, and then by brand and name.
        String sql = ""
                + "SELECT id, "
                + "\t\tMAX(brand) AS brand, "
                + "\t\tMAX(marketing) AS marketing, "
                + "\t\tMAX(name) AS name, "
                + "\t\tMAX(num) AS num, "
                + "\t\tMAX(specialOfferPrice) AS specialOfferPrice, "
                + "\t\tMAX(deliveryDate) AS deliveryDate, "
                + "\t\tMAX(orderDate) AS orderDate, "
                + "\t\tMAX(quantity) AS quantity "
                + "FROM ( "
                + "SELECT pd.id, "
                + " IFNULL(brand.name, '-')  AS brand, "
                + " IFNULL(marketing.name, '-') AS marketing, "
                + " pd.name AS name, "
                + " pd.num AS num, "
                + " IFNULL(pd.special_offer_price, 0) AS specialOfferPrice, "
                + " strftime('%d.%m.%Y', pd.delivery_date) AS deliveryDate, "
                + " pd.quantity AS quantity, "
                + " pd.delivery_date AS orderDate "
                + "FROM placement_delivery pd "
                + "LEFT JOIN client_mapping brand "
                + "  ON pd.brand_mapping_id = brand.id "
                + "LEFT JOIN client_mapping marketing "
                + "  ON pd.marketing_mapping_id = marketing.id "
                + "WHERE pd.deleted = 0 "
                + " AND pd.delivery_date >= date('now') "
                + " AND pd.place_id = ? "
                + ") GROUP BY id ORDER by orderDate DESC, brand ASC, name ASC";
        String[] selectionArgs = new String[]{placeId + ""};

        List<Delivery> deliveries;
        deliveries = Dao.readContainerObjects(Delivery.class, sql, selectionArgs);
        // Clearing first keeps repeated onStart calls from adding the same rows a second time.
        deliveryAdapter.clear();
        deliveryAdapter.addAll(deliveries);
    }

    /**
     * Created with the fragment, so it already exists when onCreateDialog attaches it and when
     * loadDeliveries fills it.
     */
    private CustomViewListAdapter<Delivery> deliveryAdapter = new CustomViewListAdapter<Delivery>() {
        @Override
        public void fillView(View v, Delivery delivery) {
            ((TextView) v.findViewById(R.id.brand)).setText(delivery.brand);
            TextView name = v.findViewById(R.id.name);
            name.setText(delivery.name);
            // special offers are shown in red
            if (delivery.specialOfferPrice == 1) {
                name.setTextColor(Color.RED);
            } else {
                name.setTextColor(Color.BLACK);
            }
            ((TextView) v.findViewById(R.id.num)).setText(delivery.num);
            ((TextView) v.findViewById(R.id.quantity)).setText(delivery.quantity);
            ((TextView) v.findViewById(R.id.deliveryDate)).setText(delivery.deliveryDate);
        }

        @Override
        public View createView(ViewGroup parent, Delivery item) {
            // The row is inflated without attaching it to parent, so the ListView adds the row
            // itself.
            return getLayoutInflater(parent).inflate(R.layout.item_placement_delivery, parent, false);
        }

    };

    /**
     * Holds one result row. Its field names match the column aliases of the query.
     */
    public static final class Delivery {
        long id;
        String brand;
        String marketing;
        String name;
        String num;
        String quantity;
        Integer specialOfferPrice;
        String deliveryDate;
    }
}
