/*
 * Hosts the flex-mission flow in a single container. It starts with the list of assignments, and
 * when that list reports a choice through flexMissionAssignmentSelected, it swaps in the
 * date-input screen for that assignment on the back stack. The static isFlexVisitAllowed tells,
 * without an instance, whether the logged-in user has any active flex mission assignment.
 */
package com.ge.s24;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.domain.FlexMissionAssignment;
import com.ge.s24.util.AutoLogout;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

/**
 * Activity für die Auswahl von Flex-Mission-Zuordnungen
 */

public class FlexMissionAssignmentActivity extends FragmentActivity {

	FlexMissionAssignment flexMissionAssignment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Only on a first start; after recreation the fragment manager restores the list itself,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, FlexMissionAssignmentFragment.newInstance())
			.commit();
		}
	}
	
	public static boolean isFlexVisitAllowed(){
		
		String sql =
		" SELECT * \n" +
	    " FROM users_global ug \n" +
		" JOIN users u  \n" +
		"   ON ug.id = u.users_global_id \n" +
	    "  AND u.deleted = 0  \n" +
		" JOIN person p \n" +
		"   ON u.person_id = p.id \n" +
		"  AND p.deleted = 0 \n" +
		" JOIN contract c \n" +
		"   ON p.person_global_id = c.person_global_id \n" +
		"  AND c.deleted  = 0 \n" +
		"  AND c.fixed_wage = 1 \n" +
		" JOIN flex_mission_assignment fma  \n" +
		"   ON p.id = fma.person_id \n" +
		"  AND fma.deleted = 0 \n" +
	    " WHERE ug.username = ? \n" +
	    " ";
		// Allowed when the join finds a row: the login name must lead through non-deleted user and
		// person rows to a non-deleted fixed-wage contract and a non-deleted flex mission
		// assignment. A null first value is read as no such row.
		return Database.rawQueryFirstValue(sql, McApplication.getLoginUser()) != null;
	}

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


//-----------------------------------------------------------

	public void flexMissionAssignmentSelected(FlexMissionAssignment flexMissionAssignment) {
		
		// A null choice leaves the screen as the back key would.
		if (flexMissionAssignment == null) {
			onBackPressed();
			return;
		}
		else{
			this.flexMissionAssignment = flexMissionAssignment;
			// Added to the back stack so back returns to the list rather than closing the
			// activity.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, FlexMissionAssignmentServicedayInputFragment.newInstance(flexMissionAssignment))
			.addToBackStack(null).commit();
		}
		
	}
	
//-----------------------------------------------------------

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
