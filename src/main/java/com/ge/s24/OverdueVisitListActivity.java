/*
 * Hosts the overdue-visit list and shows the detail fragments opened from it. In a layout without
 * a detailContainer, a detail replaces the list and goes on the back stack. In a two-pane layout
 * it fills the detail pane, and the back stack is cleared. The home button behaves like back.
 */
package com.ge.s24;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ge.s24.synchro.BackgroundSynchro;

public class OverdueVisitListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.two_fragment_activity);
		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// After recreation the fragment manager restores the list fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState != null) return;
		
		OverdueVisitListFragment fListe = new OverdueVisitListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.container, fListe).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * A null addToBackstack lets the layout decide. It becomes true in single-pane mode, so back
	 * returns to the list, and false in two-pane mode, where the list stays visible.
	 */
	public void openDetailFragment(Fragment f, Boolean addToBackstack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		BackgroundSynchro.check();
		if (findViewById(R.id.detailContainer) == null) {
			ft.replace(R.id.container, f);
			if (addToBackstack == null) addToBackstack = true;
		} else {
			ft.replace(R.id.detailContainer, f);
			if (addToBackstack == null) addToBackstack = false;
		}
		if (addToBackstack)
			ft.addToBackStack(null);
		else
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// This commit does not throw if the activity has already saved its state; the change may
		// then be lost on restore.
		ft.commitAllowingStateLoss();
	}

}
