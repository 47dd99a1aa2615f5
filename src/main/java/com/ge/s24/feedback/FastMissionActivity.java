/*
 * Opens FastMissionFragment for a visit passed in the intent. Before that, it loads the visit's
 * mission and the questionnaire that is active for the visit's service on its plan date. It
 * updates AutoLogout on pause and checks it on resume.
 */
package com.ge.s24.feedback;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.R;
import com.ge.s24.Visit;
import com.ge.s24.domain.Mission;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.util.AutoLogout;
import com.mc.framework.db.Dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FastMissionActivity extends FragmentActivity {

	private Visit visit;
	private Mission mission;
	private Questionaire questionaire;
	
	/**
	 * Pattern used to bind the plan date as text for the active_from/active_to range check.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//the visit is passed in with the intent
		visit = (Visit) getIntent().getExtras().get("visit");
		
		String[] missionIdParams = { visit.mission_id + "" };
		mission = Dao.readObject(Mission.class,
				"SELECT * FROM mission " + "WHERE id = ? ", missionIdParams);
		
		// The questionnaire must belong to the visit's service, be active on the plan date
		// (BETWEEN includes both ends) and not be deleted.
		String[] questionaireParams = { visit.service_id +"", sdf.format(visit.plan_date) };
		
		questionaire = Dao.readObject(
				Questionaire.class,
				"SELECT * FROM questionaire "
						+ "WHERE service_id = ? "
						+ "  AND ? BETWEEN active_from AND active_to "
						+ "  AND deleted = 0 ", questionaireParams);
		
		setContentView(R.layout.fragment_activity);
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		// Added only on first creation, so a recreated activity keeps the restored fragment
		// instead of adding a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							FastMissionFragment.newInstance(mission, questionaire)).commit();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button closes the activity with finish, and the call still falls through to
		// super.
		if(item.getItemId() == android.R.id.home)
    	    	finish();
       return super.onOptionsItemSelected(item);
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

}
