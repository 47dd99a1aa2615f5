/*
 * Runs the questionnaire step in which the user gives feedback on the placements of the
 * serviceday's place. The placements appear in three tabs: an expandable list by category, an
 * expandable list of mandatory placements, and a text search list. Clicking a placement opens a
 * feedback activity for result, and onActivityResult reloads the lists when it returns. A
 * long-press popup stores the chosen adapter, group and child position in shared fields, which the
 * menu actions, the group reset dialog and the "feedback all in group" loop then read. validate
 * stores the done count in the answer and blocks completion while required placements lack
 * feedback.
 */
package com.ge.s24.questionaire.placement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;

import com.ge.s24.PlacementActivity;
import com.ge.s24.R;
import com.ge.s24.dao.PlacementDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.questionaire.PlacementQuestionaireActivity;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.serviceday.ShowPrioritiesFragmentDialog;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.mc.framework.util.Compare;
import com.ge.s24.util.MenuView;
import com.mc.framework.db.Dao;

import java.util.Date;

/**
 * The handler registers itself as the listener for the tabs, the search field, all three lists and
 * the popup menu items, so one instance receives every user action of this step.
 */
public class PlacementQuestionaireHandler extends AbstractQuestionHandler implements
        TabHost.OnTabChangeListener, BluetoothScanner.OnBarcodeListener, TextWatcher,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener,
        MenuItem.OnMenuItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

    /**
     * Request codes tell onActivityResult which screen returned; a result for the group code
     * continues with the next unfinished placement of the same group.
     */
    private static final int REQUEST_CODE_FEEDBACK_PLACEMENT = 3424;
    private static final int REQUEST_CODE_FEEDBACK_GROUP = 1232;
    private static final int REQUEST_CODE_RELOAD_DATA = 4425;

    private static final String TAB_TAG_CATEGORY = "tab_placement_category";
    private static final String TAB_TAG_MANDATORY = "tab_placement_mandatory";
    private static final String TAB_TAG_SEARCH = "tab_placement_search";
    private static final int REQUEST_CODE_ADD_PLACEMENT = 788;
    /**
     * A RESULT_OK for this code opens the add-placement screen again, while any result for
     * REQUEST_CODE_ADD_PLACEMENT only reloads the lists.
     */
    private static final int REQUEST_CODE_QUESTION_ADD_PLACEMENT = 877;
    private static final int REQUEST_CODE_PLACEMENT_TABLE = 786;

    /**
     * Taken from the serviceday's place in onCreate and passed to PlacementActivity as extras.
     */
    private Long placeId;
    private Long clientId;

    private ExpandableListView placementCategoryList;
    private PlacementGroupAdapter categoryAdapter;

    private ExpandableListView placementMandatoryList;
    private PlacementGroupAdapter mandatoryCategoryAdapter;

    private ListView placementSearchList;
    private PlacementSearchCursorAdapter searchAdapter;

    /**
     * Set by a long-press and read by the group feedback loop and the group reset; restored from
     * saved state with -1 as the default.
     */
    private int currentGroupPosition;
    private int currentPlacementPosition;

    private PlacementDao placementDao;
    /**
     * The placement the popup acts on; it stays null when a group header was long-pressed.
     */
    private PlacementDao.Placement currentPlacement;
    /**
     * Kept so the dialog's "no" button can hand the same item on to the inherited options
     * handling.
     */
    private MenuItem menuItem;
    /**
     * The expandable adapter the last long-press came from; a long-press in the search list sets
     * it to null.
     */
    private PlacementGroupAdapter currentPlacementGroupAdapter;
    private Date planDate;
    /**
     * Drawer entries added in onResume and removed again in onPause.
     */
    private MenuView.MenuEntry entry;
    private MenuView.MenuEntry addPlacement;
    private MenuView.MenuEntry showPriorities;
    private MenuView.MenuEntry showPrioritiesNextWeek;
    /**
     * Item ids of the long-press popup, dispatched in onMenuItemClick.
     */
    private static final int MENU_GROUP_FEEDBACK = 1;
    private static final int MENU_GROUP_RESET = 2;
    private static final int MENU_PLACEMENT_FEEDBACK = 3;
    private static final int MENU_PLACEMENT_RESET = 4;

    /**
     * Builds the DAO and the three adapters before addInputView attaches them to the views, and
     * saves the answer before any feedback screen is opened.
     */
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        Serviceday serviceday = getServiceday();
        Place place = Dao.read(serviceday.getPlaceId(), Place.class);
        placeId = place.getId();
        clientId = place.getClientId();
        planDate = serviceday.getPlanDate();

        placementDao = new PlacementDao(getAnswerId(), placeId, planDate);
        categoryAdapter = new PlacementGroupAdapter(getActivity(), placementDao);
        mandatoryCategoryAdapter = new MandatoryPlacementGroupAdapter(getActivity(), getServiceday(), placeId, getAnswerId());
        searchAdapter = new PlacementSearchCursorAdapter(getContext(), placementDao);

        Dao.save(abstractAnswer);

        // Only the strings "mandatory" or "category" select an adapter; any other value leaves it
        // null, so no current placement is restored.
        if (savedState != null) {
            currentGroupPosition = savedState.getInt("currentGroupPosition", -1);
            currentPlacementPosition = savedState.getInt("currentPlacementPosition", -1);

            if (savedState.getString("currentPlacementGroupAdapter", "-").equals("mandatory")) {
                currentPlacementGroupAdapter = mandatoryCategoryAdapter;
            } else if (savedState.getString("currentPlacementGroupAdapter", "-").equals("category")) {
                currentPlacementGroupAdapter = categoryAdapter;
            }

            // The placement is read again from the adapter by its position instead of being stored
            // in the bundle.
            if (currentPlacementGroupAdapter != null && currentPlacementPosition > -1) {
                currentPlacement = currentPlacementGroupAdapter.getChild(currentGroupPosition, currentPlacementPosition);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentGroupPosition", currentGroupPosition);
        outState.putInt("currentPlacementPosition", currentPlacementPosition);

        // MandatoryPlacementGroupAdapter is assigned to a PlacementGroupAdapter field, so it is a
        // subtype and must be tested first; otherwise the mandatory adapter would be saved as
        // "category".
        if (currentPlacementGroupAdapter instanceof MandatoryPlacementGroupAdapter) {
            outState.putString("currentPlacementGroupAdapter", "mandatory");
        } else if (currentPlacementGroupAdapter instanceof PlacementGroupAdapter) {
            outState.putString("currentPlacementGroupAdapter", "category");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawer entries are added only inside FeedbackQuestionaireActivity; onPause uses the same
        // test, so each resume adds and each pause removes one set.
        if (getActivity() instanceof FeedbackQuestionaireActivity) {
            MenuView menuView = ((AbstractQuestionaireActivity)getActivity()).menuView;
            entry = menuView.add(R.drawable.ic_table, getString(R.string.table_view), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlacementTableActivity();
                }
            });

            addPlacement = menuView.add(R.drawable.ic_table, getString(R.string.add_placement), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlacementActivity();
                }
            });

            showPriorities = menuView.add(R.drawable.ic_table, getString(R.string.show_priorities), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShowPrioritiesFragmentDialog.newInstance(placeId).show(getFragmentManager(), "prio");
                    } catch (IllegalStateException e) {
                        // the dialog cannot be shown in the current state; ignore the click
                    }
                }
            });
        }
    }

    /**
     * Uses the reload request code so all lists are refreshed after the user returns from adding a
     * placement.
     */
    private void openPlacementActivity() {
        Intent intent = new Intent(getActivity(), PlacementActivity.class);
        intent.putExtra("placeId", placeId);
        intent.putExtra("clientId", clientId);
        startActivityForResult(intent, REQUEST_CODE_RELOAD_DATA);
    }

    public void openPlacementTableActivity() {
        ((AbstractQuestionaireActivity)getActivity()).closeDawer();
        // The table screen can change feedback, so its request code also triggers a reload of the
        // lists.
        Intent intent = PlacementTableActivity.createIntent((Answer)abstractAnswer, placeId);
        startActivityForResult(intent, REQUEST_CODE_PLACEMENT_TABLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FeedbackQuestionaireActivity) {
            MenuView menuView = ((AbstractQuestionaireActivity)getActivity()).menuView;
            menuView.remove(entry);
            menuView.remove(addPlacement);
            menuView.remove(showPriorities);
        }
    }

    /**
     * Both expandable lists share this handler for child clicks and long clicks; onItemLongClick
     * tells them apart through the list's adapter.
     */
    protected void addInputView(LayoutInflater inflater, LinearLayout container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.placement_questionaire_overview, container);
        initializeTabs(container);
        placementCategoryList = (ExpandableListView)container.findViewById(R.id.placement_category);
        placementCategoryList.setAdapter(categoryAdapter);
        placementCategoryList.setOnChildClickListener(this);
        placementCategoryList.setOnItemLongClickListener(this);

        placementMandatoryList = (ExpandableListView)container.findViewById(R.id.placement_mandatory);
        placementMandatoryList.setAdapter(mandatoryCategoryAdapter);
        placementMandatoryList.setOnChildClickListener(this);
        placementMandatoryList.setOnItemLongClickListener(this);

        EditText searchField = (EditText)container.findViewById(R.id.searchField);
        searchField.addTextChangedListener(this);
        placementSearchList = (ListView)container.findViewById(R.id.placement_search);
        placementSearchList.setAdapter(searchAdapter);
        placementSearchList.setOnItemClickListener(this);
        placementSearchList.setOnItemLongClickListener(this);
    }

    private void initializeTabs(View container) {
        // TabHost.setup() is required before addTab when the host comes from a layout rather than
        // a TabActivity.
        TabHost tabs = (TabHost)container.findViewById(android.R.id.tabhost);
        tabs.setup();

        TabHost.TabSpec spec = tabs.newTabSpec(TAB_TAG_CATEGORY);
        spec.setContent(R.id.tab_placement_category);
        spec.setIndicator(getText(R.string.category));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(TAB_TAG_MANDATORY);
        spec.setContent(R.id.tab_placement_mandatory);
        spec.setIndicator(getText(R.string.mandatory_placement));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(TAB_TAG_SEARCH);
        spec.setContent(R.id.tab_placement_search);
        spec.setIndicator(getText(R.string.search));
        tabs.addTab(spec);
        tabs.setOnTabChangedListener(this);
    }

    @Override
    public void onTabChanged(String tabName) {

    }

    @Override
    protected String validate() {
        // The count is written and saved before the checks, so the answer holds the current done
        // number even when validation fails. For example, with 3 of 5 placements done and
        // mandatory set, the answer stores 3 and the "feedback all placements" message is
        // returned.
        PlacementDao.PlacementGroup total = placementDao.getPlacementTotal();
        abstractAnswer.setNumValue((double) total.done);
        abstractAnswer.setCharValue(getString(R.string.x_placement, ""+total.done));
        Dao.save(abstractAnswer);
        if (mandatory) {
            if (total.done < total.total) {
                return getString(R.string.please_feedback_all_placement);
            }
        } else {
            PlacementDao.PlacementGroup mandatoryTotal = placementDao.getPlacementTotalMandatory();
            if (mandatoryTotal.done < mandatoryTotal.total) {
                return getString(R.string.please_feedback_all_mandatory_placement);
            }
        }
        // Incomplete feedback is deleted only after the checks pass; returning null lets the step
        // finish.
        placementDao.deleteIncompletePlacementFeedback();
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole field text is searched after each edit; the adapter decides whether it is long
        // enough to query.
        searchAdapter.search(s.toString());
    }

    @Override
    public void onBarcodeReceived(String code) {

    }

    @Override
    public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus status, String errorMessage) {

    }

    @Override
    public void onScannerException(ScannerException e) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For the search list, the id comes from the cursor's _id column and is used as the
        // placement id.
        openPlacementFeedback(id, REQUEST_CODE_FEEDBACK_PLACEMENT);
    }

    private void openPlacementFeedback(long placementId, int requestCode) {
        // The answer is saved before the intent is built from it.
        Dao.save(abstractAnswer);
        Intent intent = PlacementQuestionaireActivity.createIntent((Answer)abstractAnswer, placementId);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An add-placement result reloads the lists without calling the inherited handling; every
        // other request code reaches super first.
        if (requestCode == REQUEST_CODE_QUESTION_ADD_PLACEMENT && resultCode == Activity.RESULT_OK) {
            openPlacementActivity();
        } else if (requestCode == REQUEST_CODE_ADD_PLACEMENT) {
            reloadPlacementLists();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_FEEDBACK_PLACEMENT || requestCode == REQUEST_CODE_PLACEMENT_TABLE
                    || requestCode == REQUEST_CODE_RELOAD_DATA) {
                reloadPlacementLists();
            } else if (requestCode == REQUEST_CODE_FEEDBACK_GROUP) {
                // On RESULT_OK the current adapter is reloaded so the placement just answered
                // counts as done, and the loop moves on to the next one. Any other result ends the
                // chain.
                if (resultCode == Activity.RESULT_OK) {
                    currentPlacementGroupAdapter.reload();
                    openNextPlacementFeedbackInGroup();
                } else {
                    // if we could not start next placement, reload list
                    reloadPlacementLists();
                }
            }
        }
    }

    /**
     * Each adapter reloads its data, then invalidateViews rebinds the rows already on screen.
     */
    public void reloadPlacementLists() {
        categoryAdapter.reload();
        placementCategoryList.invalidateViews();
        mandatoryCategoryAdapter.reload();
        placementMandatoryList.invalidateViews();
        searchAdapter.reload();
        placementSearchList.invalidateViews();

    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning true marks the click as handled by the list.
        openPlacementFeedback(id, REQUEST_CODE_FEEDBACK_PLACEMENT);
        return true;
    }

    /**
     * Walks the group from currentPlacementPosition and opens the first placement with done == 0.
     * Example: children with done values [1, 0, 0] starting at 0 skip index 0 and open index 1.
     * After it returns OK, index 1 is checked again, is now done, and index 2 opens. When no
     * placement is left, the lists reload.
     */
    public void openNextPlacementFeedbackInGroup() {
        int placementCount = currentPlacementGroupAdapter.getChildrenCount(currentGroupPosition);
        while (currentPlacementPosition < placementCount) {
            currentPlacement = currentPlacementGroupAdapter.getChild(currentGroupPosition, currentPlacementPosition);
            if (currentPlacement.done == 0) {
                openPlacementFeedback(currentPlacement.id, REQUEST_CODE_FEEDBACK_GROUP);
                return;
            }
            currentPlacementPosition++;
        }
        reloadPlacementLists();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves navigation to the dialog; only its "no" button passes the item on
        // to the inherited handling.
        if (item.getTitle().equals(getString(R.string.next))) {
            // the dialog decides whether to add a placement or to continue with "next"
            showAddPlacementQuestion(item);
            return false;
        } else {
            return superOnOptionsItemSelected(item);
        }
    }

    /**
     * Lets the dialog listener reach the inherited options handling of this handler.
     */
    private boolean superOnOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void showAddPlacementQuestion(MenuItem item) {
        menuItem = item;
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.add_placement_question))
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        superOnOptionsItemSelected(menuItem);
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openPlacementActivity();
                    }
                })
                .show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Group feedback starts at position 0, because onItemLongClick reset
        // currentPlacementPosition before this menu was shown.
        if (item.getItemId() == MENU_GROUP_FEEDBACK) {
            openNextPlacementFeedbackInGroup();
        } else if (item.getItemId() == MENU_GROUP_RESET) {
            showResetGroupConfirmation();
        } else if (item.getItemId() == MENU_PLACEMENT_FEEDBACK) {
            openPlacementFeedback(currentPlacement.id, REQUEST_CODE_FEEDBACK_PLACEMENT);
        } else if (item.getItemId() == MENU_PLACEMENT_RESET) {
            placementDao.resetPlacement(currentPlacement.id);
            reloadPlacementLists();
        }
        return false;
    }

    /**
     * A group without a name is shown with a substitute text, but the reset receives the raw name,
     * which may be null. It uses the DAO of the selected adapter, which can differ from
     * placementDao.
     */
    private void showResetGroupConfirmation() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.reset_group_confirmation, Compare.nvl(currentPlacementGroupAdapter.getGroup(currentGroupPosition).name, getString(R.string.without_group))))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        currentPlacementGroupAdapter.getPlacementDao().resetGroup(currentPlacementGroupAdapter.getGroup(currentGroupPosition).name);
                        reloadPlacementLists();
                    }
                })
                .show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // All selection fields are cleared first so the popup never acts on a placement from an
        // earlier long-press.
        PopupMenu contextMenu = new PopupMenu(getActivity(), view);
        currentPlacement = null;
        currentPlacementGroupAdapter = null;
        currentGroupPosition = 0;
        currentPlacementPosition = 0;

        if (parent instanceof ExpandableListView) {
            ExpandableListView expandableListView = (ExpandableListView) parent;
            currentPlacementGroupAdapter = (PlacementGroupAdapter) expandableListView.getExpandableListAdapter();

            // The long-click position counts flat rows, so it is converted to a packed position to
            // tell a group header from a child row.
            long packedPosition = expandableListView.getExpandableListPosition(position);
            if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                currentGroupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                PlacementDao.PlacementGroup group = currentPlacementGroupAdapter.getGroup(currentGroupPosition);
                // Group feedback is offered while the group is unfinished and a reset once at
                // least one placement is done; both items can appear together.
                if (group.done != group.total) {
                    MenuItem item = contextMenu.getMenu().add(0, MENU_GROUP_FEEDBACK, 0, R.string.feedback_all_placement_in_group);
                    item.setIcon(R.drawable.ic_feedback);
                    item.setOnMenuItemClickListener(this);
                }
                if (group.done > 0) {
                    MenuItem item = contextMenu.getMenu().add(0, MENU_GROUP_RESET, 0, R.string.reset_all_placement_in_group);
                    item.setIcon(R.drawable.ic_delete);
                    item.setOnMenuItemClickListener(this);
                }
            } else if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                // The group position stays local here because the placement actions need only
                // currentPlacement.
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                currentPlacementPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                currentPlacement = currentPlacementGroupAdapter.getChild(groupPosition, currentPlacementPosition);
            }

        } else if (parent instanceof ListView) {
            // In the search list, the row at the pressed position is mapped to a placement from
            // the cursor.
            currentPlacement = ((PlacementSearchCursorAdapter)parent.getAdapter()).getItem(position);
        }

        if (currentPlacement != null) {
            // Unanswered placements (done == 0) get "feedback"; all others get "edit". Reset is
            // added only when done == 1.
            MenuItem item = contextMenu.getMenu().add(0, MENU_PLACEMENT_FEEDBACK, 0, currentPlacement.done == 0 ? R.string.feedback : R.string.edit);
            item.setIcon(currentPlacement.done == 0 ? R.drawable.ic_feedback : R.drawable.ic_edit);
            item.setOnMenuItemClickListener(this);
            if (currentPlacement.done == 1) {
                item = contextMenu.getMenu().add(0, MENU_PLACEMENT_RESET, 0, R.string.reset);
                item.setIcon(R.drawable.ic_delete);
                item.setOnMenuItemClickListener(this);
            }
        }
        contextMenu.show();

        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
