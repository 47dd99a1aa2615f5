/*
 * Lists one place's undeleted footprints that have a placement active today, read from the local
 * database, in an alert dialog with a close button. The place id travels through the arguments.
 * onCreateDialog binds the shared adapter to the list, and onStart reloads it and switches between
 * the list and the empty text. Each footprint row carries comma-joined text describing its active
 * placements, which the adapter turns into a bullet list.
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
import com.ge.s24.util.BulletListBuilder;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.db.Dao;

import java.util.List;

public class ShowFootprintsFragmentDialog extends DialogFragment {

    private View view;

    private ListView listView;
    private TextView list_empty;

    private long placeId;

    /**
     * Stores the id under "placeId", the key onCreate reads back, so it survives recreation of the
     * fragment.
     */
    public static ShowFootprintsFragmentDialog newInstance(long placeId) {
        Bundle bundle = new Bundle();
        bundle.putLong("placeId", placeId);

        ShowFootprintsFragmentDialog fragment = new ShowFootprintsFragmentDialog();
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
        builder.setTitle(R.string.footprints);

        view = getActivity().getLayoutInflater().inflate(R.layout.placement_footprints, null);
        // The null listener is replaced in onShow, once the positive button exists; that handler
        // only dismisses.
        builder.setView(view).setPositiveButton(R.string.close, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.footprints));
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // Looked up here because onStart, which runs after onCreateDialog, reads both views.
        listView = view.findViewById(R.id.listView);
        listView.setAdapter(footprintAdapter);

        list_empty = view.findViewById(R.id.list_empty);

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloaded on every start, so reopening the dialog reflects the placements active on that
        // day.
        loadFootprints();

        // With zero footprints only list_empty is visible; otherwise only the list is visible.
        listView.setVisibility(footprintAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        list_empty.setVisibility(footprintAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadFootprints() {
        // Each inner row pairs one footprint with one placement that is undeleted and active
        // today, with both DATE bounds inclusive, and whose sort mapping is an undeleted
        // 'placementSorts' entry. These inner joins drop footprints that have no such placement.
        // Brand, type, location, implementation, quantity and coordinate fall back to '-'. The
        // outer GROUP BY id merges the pairs for each footprint: GROUP_CONCAT joins their "brand:
        // sort" texts with commas, so two placements give "A: X,B: Y", and MAX picks one value for
        // each other column. Results sort by the '-'-substituted type, then location.
        String sql = ""
                + "SELECT id, "
                + "\t\tMAX(name) AS name, "
                + "\t\tMAX(type) AS type, "
                + "\t\tMAX(location) AS location, "
                + "\t\tMAX(coordinate) AS coordinate, "
                + "\t\tMAX(implementation) AS implementation, "
                + "\t\tMAX(quantity) AS quantity, "
                + "\t\tMAX(footprintDate) AS footprintDate, "
                + "\t\tGROUP_CONCAT(sort) sort, "
                + "\t\tMAX(active_from) AS active_from, "
                + "\t\tMAX(active_to) AS active_to "
                + "FROM ( "
                + "SELECT f.id, "
                + " IFNULL(type.name, '-')  AS type, "
                + " IFNULL(location.name, '-')  AS location, "
                + " IFNULL(f.coordinate, '-')  AS coordinate, "
                + " IFNULL(implementation.name, '-') AS implementation, "
                + " IFNULL(quantity.name, '-') AS quantity, "
                + " f.name AS name, "
                + " strftime('%d.%m.%Y', p.active_from) || ' - ' || strftime('%d.%m.%Y', p.active_to) AS footprintDate, "
                + " IFNULL(brand.name, '-') || ': ' || sort.name AS sort, "
                + " p.active_from AS active_from, "
                + " p.active_to AS active_to "
                + "FROM footprint f "
                + "JOIN placement p "
                + "  ON f.id = p.footprint_id "
                + "  AND CURRENT_DATE BETWEEN DATE(p.active_from) AND DATE(p.active_to) "
                + "  AND p.deleted = 0 "
                + "JOIN client_mapping sort "
                + "\tON p.placement_sort_mapping_id = sort.id "
                + "\tAND sort.virtual_table = 'placementSorts' "
                + "\tAND sort.deleted = 0 "
                + "LEFT JOIN client_mapping brand "
                + "\tON p.brand_mapping_id = brand.id "
                + "\tAND brand.virtual_table = 'makeMapping' "
                + "\tAND brand.deleted = 0 "
                + "LEFT JOIN client_mapping type "
                + "\tON f.type_mapping_id = type.id "
                + "LEFT JOIN client_mapping location "
                + "\tON f.location_mapping_id = location.id "
                + "LEFT JOIN client_mapping implementation "
                + "\tON f.implementation_mapping_id = implementation.id "
                + "LEFT JOIN client_mapping quantity "
                + "\tON f.quantity_mapping_id = quantity.id "
                + "WHERE f.deleted = 0 "
                + " AND f.place_id = ? "
                + " ORDER BY type.name, location.name, sort.name "
                + ") GROUP BY id ORDER by type, location";
        // The place id is passed as text for the single ? placeholder.
        String[] selectionArgs = new String[]{placeId + ""};

        List<Footprint> footprints;
        footprints = Dao.readContainerObjects(Footprint.class, sql, selectionArgs);
        // Cleared first so a repeated onStart does not append the same rows again.
        footprintAdapter.clear();
        footprintAdapter.addAll(footprints);
    }

    /**
     * Exists from construction, before onCreateDialog attaches it to the list and loadFootprints
     * fills it.
     */
    private CustomViewListAdapter<Footprint> footprintAdapter = new CustomViewListAdapter<Footprint>() {
        @Override
        public void fillView(View v, Footprint footprint) {
            ((TextView) v.findViewById(R.id.footprintName)).setText(footprint.name);
            ((TextView) v.findViewById(R.id.footprintLocation)).setText(footprint.location);
            ((TextView) v.findViewById(R.id.footprintCoordinates)).setText(footprint.coordinate);
            ((TextView) v.findViewById(R.id.footprintType)).setText(footprint.type);
            ((TextView) v.findViewById(R.id.footprintImplementation)).setText(footprint.implementation);
            ((TextView) v.findViewById(R.id.footprintQuantity)).setText(footprint.quantity);
            ((TextView) v.findViewById(R.id.footprintDate)).setText(footprint.footprintDate);
            ((TextView) v.findViewById(R.id.sort)).setText(getSortFormattedText(footprint.sort));
        }

        // Reverses the GROUP_CONCAT comma join, so "A: X,B: Y" becomes two bullet lines. A brand
        // or sort name that itself contains a comma is split as well.
        public CharSequence getSortFormattedText(String value) {
            String[] lines = value.split(",");
            return BulletListBuilder.getBulletList("", lines);
        }

        @Override
        public View createView(ViewGroup parent, Footprint item) {
            // The row is inflated without attaching it to parent, so the ListView adds the row
            // itself.
            return getLayoutInflater(parent).inflate(R.layout.item_footprint, parent, false);
        }

    };

    /**
     * Holds one result row, with fields named after the query's column aliases.
     */
    public static final class Footprint {
        long id;
        String name;
        String location;
        String coordinate;
        String type;
        String implementation;
        String quantity;
        String footprintDate;
        String sort;
    }
}
