/*
 * Hosts the answer overview for one service day inside a drawer layout, adding
 * AnswerOverviewFragment for the intent's servicedayId on first creation. It records activity time
 * for AutoLogout on pause and runs its check on resume. The home button goes back, and a stored
 * menu item toggles the right-hand drawer.
 */
package com.ge.s24.feedback;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.ge.s24.R;
import com.ge.s24.util.AutoLogout;
import com.ge.s24.util.MenuView;

public class AnswerOverviewActivity extends FragmentActivity  {

	private DrawerLayout drawerLayout;
	private MenuItem menuItem;
	private MenuView menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		menuView = (MenuView)findViewById(R.id.drawer);
		
		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, and adding it again would stack a second one. A missing extra passes
		// -1 as the id.
		if (savedInstanceState == null) 
		{
			getSupportFragmentManager().beginTransaction().add(
					R.id.container,
					AnswerOverviewFragment.newInstance(getIntent().getLongExtra(
							"servicedayId", -1))).commit();
		}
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
	
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	 
	    	// The drawer sits at the END edge. Selecting the stored item opens it when hidden and
	    	// closes it when visible, and the event is consumed either way.
	    	if( menuItem == item )
	    	{
	    		if( drawerLayout.isDrawerVisible(Gravity.END) )
					drawerLayout.closeDrawer(Gravity.END);
				else
					drawerLayout.openDrawer(Gravity.END);
	    		
	    		return true;
	    	}
	    	else if( item.getItemId() == android.R.id.home )
	    	{
	    		onBackPressed();
	    		return true;
	    	}
	    	else
	    	{
	    		return super.onOptionsItemSelected(item);
	    	}
	    }
	  
	   @Override
		public void onBackPressed() {		
		   super.onBackPressed();
		
	}
}
