/*
 * Shows why one service day was canceled, loaded by the id in its arguments: a fixed text chosen
 * by the canceled code, plus the free-text comment.
 */
package com.ge.s24.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ge.s24.R;
import com.ge.s24.domain.Serviceday;
import com.mc.framework.db.Dao;

public class CanceledFragment extends Fragment {
	
	public static CanceledFragment newInstance(Long servicedayId) 
	{
		Bundle args = new Bundle();
		args.putLong("servicedayId", servicedayId);
		
		CanceledFragment f = new CanceledFragment();
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.canceled_layout, container, false);
		
		Serviceday sd = Dao.read( getArguments().getLong("servicedayId"), Serviceday.class);
		
		// "sig" and "declined" each have their own text. Any other value, null included, falls
		// through to the client text, since equals is called on the literal.
		if( "sig".equals(sd.getCanceled()))
		{
			TextView cb = (TextView)v.findViewById(R.id.canceled);
			cb.setText(R.string.canceled_sig);
		}
		else if( "declined".equals(sd.getCanceled()) )
		{
			TextView cb = (TextView)v.findViewById(R.id.canceled);
			cb.setText(R.string.canceled_declined);			
		}
		else
		{
			TextView cb = (TextView)v.findViewById(R.id.canceled);
			cb.setText(R.string.canceled_client);
		}
		
		
		// Only null selects the no-comment text; an empty comment is shown as an empty field.
		if( sd.getCanceledComment() != null )
		{
			TextView cr = (TextView)v.findViewById(R.id.canceledReason);
			cr.setText(sd.getCanceledComment());
		}
		else
		{
			TextView cr = (TextView)v.findViewById(R.id.canceledReason);
			cr.setText(R.string.no_cancel_comment);			
		}
		
		return v;
	}
	
	
	
}
