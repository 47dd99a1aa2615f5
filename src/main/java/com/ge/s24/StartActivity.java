/*
 * Home screen after login. It shows a DayOverviewFragment, a drawer menu that opens from the end
 * edge, and, for the ROLE_MB role, an overdue-visit notice and an additional-income action.
 * onCreate builds the drawer entries; some depend on the role or on checks in AdhocActivity and
 * FlexMissionAssignmentActivity. Each entry starts another activity and closes the drawer.
 * onResume refreshes the overdue notice and runs the logout, synchro and message checks. finish is
 * overridden to ask for confirmation and go back to LoginActivity, and superFinish is the way to
 * close without asking. openDetailFragment places detail fragments according to whether the layout
 * has a detail pane.
 */
package com.ge.s24;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ge.s24.synchro.BackgroundSynchro;
import com.ge.s24.util.AutoLogout;
import com.ge.s24.util.MenuView;

public class StartActivity extends FragmentActivity implements View.OnClickListener {

    private MenuView menuView;
    private DrawerLayout drawerLayout;
    private MenuItem menuItem;
    private MenuItem menuItem2;
    private TextView overdueVisitsText;
    private TextView overdueVisitsClickText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.two_fragment_activity);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuView = (MenuView) findViewById(R.id.drawer);

        // Role-specific entries are added first, so they appear above the common ones in the
        // drawer.
        if ("ROLE_MB".equals(Application.getUserRole())) {
            // add additional income for users with role ROLE_MB
            menuView.add(R.drawable.ic_add, getString(R.string.additional_income), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdditionalIncome(null);
                }
            });

            displayOverdueVisits();
        }

        // These two entries appear only when the static checks of the target activities allow
        // them.
        if (AdhocActivity.isAdhocVisitAllowed()) {
            // add ad-hoc visit
            menuView.add(R.drawable.ic_add, getString(R.string.add_visit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StartActivity.this, AdhocActivity.class));
                    drawerLayout.closeDrawers();
                }
            });
        }

        if (FlexMissionAssignmentActivity.isFlexVisitAllowed()) {
            // add flex visit
            menuView.add(R.drawable.ic_add, getString(R.string.add_flex_visit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StartActivity.this, FlexMissionAssignmentActivity.class));
                    drawerLayout.closeDrawers();
                }
            });
        }

        // show messages
        menuView.add(R.drawable.ic_mail, getString(R.string.message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MessageActivity.class));
                drawerLayout.closeDrawers();
            }
        });

        // open online portal in browser activity
        menuView.add(R.drawable.ic_browser, getString(R.string.online_portal), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(StartActivity.this, BrowserActivity.class));
                        drawerLayout.closeDrawers();
                    }
        });

        // open online placesearch app in browser activity
        menuView.add(R.drawable.ic_browser, getString(R.string.online_placesearch), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, BrowserActivity.class);
                intent.putExtra("urlParam", "m=placeSearchApp");
                startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });

        // open pre-synchro activity
        menuView.add(R.drawable.ic_synchro, getString(R.string.synchronisation), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, PreSynchroActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });

        // open settings activity
        menuView.add(R.drawable.ic_settings, getString(R.string.config), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, SettingsActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });

        // log out
        menuView.add(R.drawable.ic_logout, getString(R.string.logout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the overridden finish, so logging out always goes through the confirmation
                // dialog.
                finish();
            }
        });

        getActionBar().setTitle("");
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the overview fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState != null)
            return;

        DayOverviewFragment fragment = new DayOverviewFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    private void displayOverdueVisits() {
        // The role is checked again here because onResume calls this method for every user, not
        // just ROLE_MB.
        if ("ROLE_MB".equals(Application.getUserRole())) {
            overdueVisitsText = (TextView) findViewById(R.id.overdueVisitsText);
            overdueVisitsClickText = (TextView) findViewById(R.id.overdueVisitsClickText);

            // The count is read again on every call, so returning to this screen shows the current
            // number.
            int overdueVisitsCount = Visit.getOverdueVisitsCount();
            // Shown while visits are overdue, hidden again once the count drops to zero.
            if (overdueVisitsCount > 0) {
                String overdueVisitsString = getString(R.string.overdue_visits, "" + overdueVisitsCount);

                SpannableString text = new SpannableString(overdueVisitsString);
                // Colours everything after the first colon red. For a text such as "Overdue: 3",
                // the span covers " 3". If there is no colon, indexOf gives -1 and the whole text
                // turns red.
                text.setSpan(new ForegroundColorSpan(Color.RED), overdueVisitsString.indexOf(":") + 1, overdueVisitsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                overdueVisitsText.setText(text);

                overdueVisitsText.setVisibility(View.VISIBLE);
                overdueVisitsClickText.setVisibility(View.VISIBLE);
            } else {
                overdueVisitsText.setVisibility(View.GONE);
                overdueVisitsClickText.setVisibility(View.GONE);
            }
        }
    }

    public void onAdditionalIncome(View v) {
        // open additional income app in browser activity
        Intent intent = new Intent(StartActivity.this, BrowserActivity.class);
        intent.putExtra("urlParam", "m=additionalIncomeApp");
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    @Override
    public void onClick(View v) {
        // open additional income app in browser activity
        Intent intent = new Intent(StartActivity.this, BrowserActivity.class);
        intent.putExtra("urlParam", "m=additionalIncomeApp");
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    public void onClickOverdueVisits(View v) {
        // show overdue visits
        startActivity(new Intent(StartActivity.this, OverdueVisitListActivity.class));
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onPause() {
        AutoLogout.setLastActive();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // BackgroundSynchro.check runs only when AutoLogout.check returns false. The message and
        // overdue checks run in either case.
        if (!AutoLogout.check(getBaseContext())) {
            BackgroundSynchro.check();
        }
        MessageActivity.checkForNewMessage(this);
        displayOverdueVisits();

        super.onResume();
    }

    /**
     * open a DetailFragment in both run modes (tablet or phone) phone: replace list fragment tablet: show in right side, while list fragment is in left side
     *
     * @param addToBackStack null to use default behaviour
     */
    public void openDetailFragment(Fragment fragment, Boolean addToBackStack) {
        // Opening any detail fragment also triggers BackgroundSynchro.check.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        BackgroundSynchro.check();

        // Without a detailContainer in the layout (single-pane), the detail replaces the main
        // content and by default goes on the back stack so back returns to the list. In two-pane
        // layouts it replaces only the right pane and by default is not stacked.
        if (findViewById(R.id.detailContainer) == null) {
            transaction.replace(R.id.container, fragment);
            if (addToBackStack == null) {
                addToBackStack = true;
            }

        } else {
            /*
             * detail view is available --> update detail details
             */
            transaction.replace(R.id.detailContainer, fragment);
            if (addToBackStack == null) {
                addToBackStack = false;
            }
        }

        if (addToBackStack) {
            // keep the transaction on the back stack
            transaction.addToBackStack(null);
        } else {
            // clear the whole back stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Allowing state loss lets this run even after the activity state has been saved; the
        // transaction may then be lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The additional-income action is created before the drawer toggle and is shown with its
        // text in the action bar.
        if ("ROLE_MB".equals(Application.getUserRole())) {
            // add additional income button for users with role ROLE_MB

            menuItem2 = menu.add(R.string.menu);
            menuItem2.setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        // Returning true consumes the click, so onOptionsItemSelected does not
                        // open the app a second time through the menuItem2 branch.
                        public boolean onMenuItemClick(MenuItem item) {
                            onAdditionalIncome(null);
                            return true;
                        }
                    }
            );
            menuItem2.setTitle(getString(R.string.additional_income));
            menuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

        }

        // Drawer toggle. onOptionsItemSelected recognises it by reference through this field, not
        // by an item id.
        menuItem = menu.add(R.string.menu);
        menuItem.setIcon(R.drawable.ic_drawer);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuItem == item) {
            // The drawer sits at the END edge, so opening and closing must use Gravity.END.
            if (drawerLayout.isDrawerVisible(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }

            return true;
        } else if (menuItem2 == item) {
            onAdditionalIncome(null);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every finish call, including the logout drawer entry, shows this dialog. Only "yes" opens
     * LoginActivity and really closes the screen; "no" keeps the user logged in here.
     */
    public void finish() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.m_chten_sie_sich_wirklich_ausloggen_)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(new Intent(StartActivity.this, LoginActivity.class));
                        // Must call superFinish rather than finish, because finish would only show
                        // the dialog again.
                        superFinish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Finishes the activity without the logout confirmation of {@link #finish()}.
     */
    protected void superFinish() {
        super.finish();
    }

    /**
     * Returns the drawer menu filled in onCreate; it is null before onCreate has run.
     */
    public MenuView getMenuView() {
        return menuView;
    }
}
