/*
 * Shows a dialog that lists placement priorities for one place. The rows are read from the local
 * database through Dao and bound to a ListView by an inline adapter. The place id and an optional
 * next-week flag are passed in the fragment arguments and read in onCreate, and onStart picks
 * which of the two loaders runs. onCreateDialog runs before onStart and stores the list, the
 * empty-text view and the buttons in fields that both loaders write to. Two buttons switch between
 * today's view and next week's view; each reloads the list, then hides itself and shows the other.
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
import com.ge.s24.util.BulletListBuilder;
import com.ge.s24.util.DateUtils;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.db.Dao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowPrioritiesFragmentDialog extends DialogFragment {
    /**
     * Switches the list to next week's priorities; it is hidden while that view is shown.
     */
    private Button button;
    /**
     * Switches the list back to today's priorities; it is hidden while today's view is shown.
     */
    private Button button2;
    private long placeId;
    /**
     * Read once in onCreate; the buttons never change it.
     */
    private boolean isNextWeek;
    private ListView listView;
    private TextView list_empty;
    private View view;

    /**
     * Leaves "nextWeek" out of the arguments, so onCreate falls back to false and today's
     * priorities are shown.
     */
    public static ShowPrioritiesFragmentDialog newInstance(long placeId) {
        final Bundle args = new Bundle();
        args.putLong("placeId", placeId);

        ShowPrioritiesFragmentDialog fragment = new ShowPrioritiesFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static ShowPrioritiesFragmentDialog newInstance(long placeId, boolean isNextWeek) {
        final Bundle args = new Bundle();
        args.putLong("placeId", placeId);
        args.putBoolean("nextWeek", isNextWeek);

        ShowPrioritiesFragmentDialog fragment = new ShowPrioritiesFragmentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on arguments set by a newInstance factory; Bundle.getLong returns 0 if "placeId"
        // was never put.
        placeId = getArguments().getLong("placeId");
        // The default of false matches the one-argument factory, which does not store the flag.
        isNextWeek = getArguments().getBoolean("nextWeek", false);

    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.priorities);
        // The dialog view has no parent yet, so it is inflated with null; the annotation silences
        // the lint warning about that.
        view = getActivity().getLayoutInflater().inflate(R.layout.placement_priorities_extra_button, null);
        builder.setView(view).setPositiveButton(R.string.close, null);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(getString(R.string.priorities));

        // The positive button is reached through getButton only once the dialog is shown, so its
        // click handler is attached here and dismisses the dialog explicitly.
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
        // The adapter starts empty; onStart or a button click fills it later.
        listView.setAdapter(priorityAdapter);
        // The ids name prices because the special offer dialog uses the same layout; the texts set
        // below relabel the buttons for priorities.
        button = view.findViewById(R.id.showNextPrices);
        button2 = view.findViewById(R.id.showRegularPrices);

        button2.setText(R.string.show_priorities);
        button.setText(R.string.show_priorities_next_week);

        // Reloads first, then swaps visibility so that only the button for the other view stays
        // visible.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPrioritiesNextWeek();
                button2.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPriorities();
                button.setVisibility(View.VISIBLE);
                button2.setVisibility(View.GONE);
            }
        });


        // Has to be assigned before onStart, because both loaders toggle its visibility.
        list_empty = view.findViewById(R.id.list_empty);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs every time the fragment becomes visible again, so the list is rebuilt from
        // the flag and not from the last button pressed.
        if (isNextWeek) {
            loadPrioritiesNextWeek();

        } else {
            loadPriorities();
        }
    }

    // Priorities active today, one row per priority with its sorts concatenated
    private void loadPriorities() {

        // The inner query yields one row per priority and matching sort, where a sort matches when
        // its mapping starts with the marketing mapping; the outer query groups by id and joins
        // the sort names with commas. For example, a priority matching sorts A and B becomes one
        // row whose sort is "A,B". Because the sort join is inner, a priority with no matching
        // sort, or with no marketing mapping, does not appear. Brand reads "brand, marketing",
        // with '-' in place of a missing name.
        String sql = "SELECT id, "
                + "\t\tMAX(brand) AS brand, "
                + "\t\tMAX(marketing) AS marketing, "
                + "\t\tGROUP_CONCAT(sort) sort, "
                + "\t\tMAX(priority) AS priority, "
                + "\t\tMAX(priorityDate) AS priorityDate, "
                + "\t\tMAX(active_from) AS active_from, "
                + "\t\tMAX(active_to) AS active_to "
                + "FROM ( "
                + "SELECT pp.id, " +
                " IFNULL(brand.name, '-') || ', ' || IFNULL(marketing.name, '-')  AS brand, " +
                " IFNULL(marketing.name, '-') AS marketing, " +
                " sort.name AS sort, " +
                " pp.priority AS priority, " +
                " strftime('%d.%m.%Y', pp.active_from) || ' - ' || strftime('%d.%m.%Y', pp.active_to) AS priorityDate, " +
                " pp.active_from AS active_from, " +
                " pp.active_to AS active_to " +
                "FROM placement_priority pp " +
                "LEFT JOIN client_mapping brand " +
                "  ON pp.brand_mapping_id = brand.id " +
                "LEFT JOIN client_mapping marketing " +
                "  ON pp.marketing_mapping_id = marketing.id " +
                "JOIN client_mapping sort " +
                "\tON marketing.client_id = sort.client_id " +
                "\tAND sort.virtual_table = 'placementSorts' " +
                "\tAND sort.mapping like marketing.mapping || '%' " +
                "\tAND sort.deleted = 0 " +
                "WHERE pp.deleted = 0 " +
                " AND CURRENT_DATE BETWEEN DATE(pp.active_from) AND DATE(pp.active_to) " +
                " AND pp.place_id = ? " +
                "ORDER BY pp.priority, pp.active_to DESC, brand.name, marketing.name, sort.name " +
                ") " +
                "GROUP BY id " +
                "ORDER by priority, active_to DESC, brand";


        // The place id is bound as a string to the single placeholder.
        final List<Priority> priorities = Dao.readContainerObjects(Priority.class, sql, new String[]{"" + placeId});

        // Clearing before adding replaces the previous view's rows instead of appending to them;
        // the empty text is shown only when no row came back.
        priorityAdapter.clear();
        priorityAdapter.addAll(priorities);
        listView.setVisibility(priorityAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        list_empty.setVisibility(priorityAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Priorities still active on or after next Monday
    private void loadPrioritiesNextWeek() {

        // This matches the query above except for the date filter: it keeps every priority whose
        // end date is next Monday or later, with no lower bound on its start. So priorities
        // already running today that continue past Monday are included.
        String sql = "SELECT id, "
                + "\t\tMAX(brand) AS brand, "
                + "\t\tMAX(marketing) AS marketing, "
                + "\t\tGROUP_CONCAT(sort) sort, "
                + "\t\tMAX(priority) AS priority, "
                + "\t\tMAX(priorityDate) AS priorityDate, "
                + "\t\tMAX(active_from) AS active_from, "
                + "\t\tMAX(active_to) AS active_to "
                + "FROM ( "
                + "SELECT pp.id, " +
                " IFNULL(brand.name, '-') || ', ' || IFNULL(marketing.name, '-')  AS brand, " +
                " IFNULL(marketing.name, '-') AS marketing, " +
                " sort.name AS sort, " +
                " pp.priority AS priority, " +
                " strftime('%d.%m.%Y', pp.active_from) || ' - ' || strftime('%d.%m.%Y', pp.active_to) AS priorityDate, " +
                " pp.active_from AS active_from, " +
                " pp.active_to AS active_to " +
                "FROM placement_priority pp " +
                "LEFT JOIN client_mapping brand " +
                "  ON pp.brand_mapping_id = brand.id " +
                "LEFT JOIN client_mapping marketing " +
                "  ON pp.marketing_mapping_id = marketing.id " +
                "JOIN client_mapping sort " +
                "\tON marketing.client_id = sort.client_id " +
                "\tAND sort.virtual_table = 'placementSorts' " +
                "\tAND sort.mapping like marketing.mapping || '%' " +
                "\tAND sort.deleted = 0 " +
                "WHERE pp.deleted = 0 " +
                " AND DATE(pp.active_to) >= DATE(?) " +
                " AND pp.place_id = ? " +
                "ORDER BY pp.priority, pp.active_to DESC, brand.name, marketing.name, sort.name " +
                ") " +
                "GROUP BY id " +
                "ORDER by priority, active_to DESC, brand";

        // DATE() in the query parses this timestamp format and drops the time. The bind values
        // must follow the placeholder order: the date first, then the place id.
        String nextMonday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(DateUtils.getNextMonday(new Date(System.currentTimeMillis())));
        final List<Priority> priorities = Dao.readContainerObjects(Priority.class, sql, new String[]{nextMonday, placeId + ""});

        priorityAdapter.clear();
        priorityAdapter.addAll(priorities);
        listView.setVisibility(priorityAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        list_empty.setVisibility(priorityAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter is created as a field initializer when the fragment is constructed, so it
     * already exists when onCreateDialog attaches it.
     */
    private CustomViewListAdapter<Priority> priorityAdapter = new CustomViewListAdapter<Priority>() {
        @Override
        public View createView(ViewGroup parent, Priority item) {
            return getLayoutInflater(parent).inflate(R.layout.item_placement_priority, parent, false);
        }

        @Override
        public void fillView(View view, Priority item) {

            // The label and the number are joined, for example "<priority label>: 3" for priority
            // 3.
            String priority = getString(R.string.priority) + ": " + item.priority;
            ((TextView) view.findViewById(R.id.priority)).setText(priority);
            ((TextView) view.findViewById(R.id.brand)).setText(item.brand);
            ((TextView) view.findViewById(R.id.sort)).setText(getSortFormattedText(item.sort));
            ((TextView) view.findViewById(R.id.priorityDate)).setText(item.priorityDate);
        }

        // Shows the comma separated sorts as a bullet list
        public CharSequence getSortFormattedText(String text) {

            // Splitting on commas undoes the GROUP_CONCAT in the loaders. A sort name that itself
            // contains a comma turns into two bullets.
            CharSequence sortedItems = BulletListBuilder.getBulletList("", text.split(","));
            return sortedItems;
        }
    };

    /**
     * One instance is built for each grouped row. The query also returns marketing, active_from
     * and active_to, which have no field here.
     */
    public final static class Priority {
        long id;
        String brand;
        String sort;
        Integer priority;
        String priorityDate;
    }
}
