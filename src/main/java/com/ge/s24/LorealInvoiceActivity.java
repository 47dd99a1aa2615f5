package com.ge.s24;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ge.s24.util.AutoLogout;

public class LorealInvoiceActivity extends FragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_fragment_activity);

		Bundle extras = getIntent().getExtras();
		// The extras must contain "placeIds". A missing extras bundle throws here.
		long placeIds[] = extras.getLongArray("placeIds");

		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// After recreation the fragment manager restores the head fragment itself, so it is only
		// added on a fresh start.
		if (savedInstanceState == null) {
			LorealInvoiceHeadFragment headFragment = LorealInvoiceHeadFragment.newInstance(placeIds);
			getSupportFragmentManager().beginTransaction().add(R.id.container, headFragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Update last active time.
	 */
	@Override
	protected void onPause() {
		// Leaving the screen counts as activity for AutoLogout.
		AutoLogout.setLastActive();
		super.onPause();
	}


	/**
	 * Opens a fragment containing the positions of the invoice selected by invoiceId
	 * 
	 * @param invoiceId the select id.
	 */
	public void openDetails(long invoiceId) {
		Fragment detailFragment = LorealInvoicePositionFragment.newInstance(invoiceId);
		openDetailFragment(detailFragment);
	}
	
	/**
	 * Open detail fragment in detail container or replace the list fragment with it
	 * 
	 * @param detailFragment fragment to open.
	 */
	public void openDetailFragment(Fragment detailFragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Without a detail container (single pane), the list is replaced and the change goes on
		// the back stack so back returns to it. With two panes, only the detail pane changes.
		if (findViewById(R.id.detailContainer) == null) {
			// Replace list fragment:
			transaction.replace(R.id.container, detailFragment).addToBackStack(null);
		} else {
			// Open with detail fragment:
			transaction.replace(R.id.detailContainer, detailFragment);
		}
		transaction.commit();
	}
}
