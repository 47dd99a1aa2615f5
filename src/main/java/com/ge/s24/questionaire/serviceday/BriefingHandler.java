/*
 * Is a questionnaire step that only displays briefing material and collects no answer. onCreate
 * reads the mission text, questionnaire, promotion text and following question from the arguments.
 * onCreateView stacks a centred title and, for each source that is present, a bold header with its
 * text, plus a button that opens the questionnaire's briefing file in an external viewer.
 * isBriefingGiven runs nearly the same tests without building any views. getNextStep continues
 * with the next question's handler or, when there is none, with the activity's post-questionnaire
 * step.
 */
package com.ge.s24.questionaire.serviceday;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ge.s24.R;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.mc.framework.file.FileHelper;
import com.mc.framework.McApplication;
import com.mc.framework.util.Density;

/**
 * Information handler, shows given informations. Information can be given:
 * 
 * <br/>via Mission
 * <br/>via questionaire
 * <br/>via promotion
 * 
 * @see AbstractQuestionHandler
 */
public class BriefingHandler extends AbstractQuestionHandler {

	protected String missionInfo;
	protected Questionaire questionaire;
	protected String promotionDisplay;
	protected Question nextQuestion;


	/**
	 * Any of the four values may be null: the view then skips that section, and a null
	 * nextQuestion sends getNextStep to the post-questionnaire step.
	 */
	public static BriefingHandler newInstance(
			String missionInfo, Questionaire questionaire, String promotionDisplay, Question nextQuestion) {

		BriefingHandler f = new BriefingHandler();

		Bundle args = new Bundle();
		args.putSerializable("missionInfo", missionInfo);
		args.putInt("sortOrder", 0);
		args.putSerializable("questionaire", questionaire);
		args.putSerializable("promotionDisplay", promotionDisplay);
		args.putSerializable("nextQuestion", nextQuestion);
		f.setArguments(args);

		return f;
	}
	

	/**
	 * Reads the arguments back into the fields; getArguments must be non-null, which newInstance
	 * ensures.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		missionInfo = (String) args.getSerializable("missionInfo");
		questionaire = (Questionaire) args.getSerializable("questionaire");
		promotionDisplay = (String) args.getSerializable("promotionDisplay");
		nextQuestion = (Question) args.getSerializable("nextQuestion");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout layout = new LinearLayout(getActivity());
		
		layout.setOrientation(LinearLayout.VERTICAL);
		// Headers use titleParams: 5 dp on each side, 10 dp on top and 5 dp below. Texts use
		// valueParams, indented 10 dp on the left with no top margin, so each text sits right
		// under its header. One params object is shared by every view of its kind.
		LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(Density.dpToPx(5), Density.dpToPx(10), Density.dpToPx(5), Density.dpToPx(5));

		LayoutParams valueParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		valueParams.setMargins(Density.dpToPx(10), Density.dpToPx(0), Density.dpToPx(5), Density.dpToPx(5));
		
		// Title
		TextView title = new TextView(getActivity());
		layout.addView(title);
		title.setText(R.string.hint_briefings);
		title.setLayoutParams(titleParams);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setGravity(Gravity.CENTER);

		// The mission section appears only for non-null, non-empty text.
		if(missionInfo!=null && !"".equals(missionInfo)){
			TextView text = new TextView(getActivity());
			layout.addView(text);
			text.setText(R.string.to_mission_);
			text.setLayoutParams(titleParams);
			text.setTypeface(null, Typeface.BOLD);

			TextView customInfo = new TextView(getActivity());
			layout.addView(customInfo);
			customInfo.setText(missionInfo);
			customInfo.setLayoutParams(valueParams);
		
		}

		if (questionaire != null) {
			if(questionaire.getInfo() != null && !"".equals(questionaire.getInfo())){
				TextView text = new TextView(getActivity());
				layout.addView(text);
				text.setText(R.string.to_questionaire_);
				text.setLayoutParams(titleParams);
				text.setTypeface(null, Typeface.BOLD);

				TextView info = new TextView(getActivity());
				layout.addView(info);
				info.setText(questionaire.getInfo());
				info.setLayoutParams(valueParams);
			}

			// getBriefingFile must return a File object even when there is no briefing; the header
			// and button appear only if that file exists on disk.
			if (questionaire.getBriefingFile().exists()) {
				TextView text = new TextView(getActivity());
				layout.addView(text);
				text.setText(R.string.briefing_file_);
				text.setLayoutParams(titleParams);
				text.setTypeface(null, Typeface.BOLD);

				Button btSwitchToCustomPrice = new Button(getActivity());
				btSwitchToCustomPrice.setText(R.string.show_file);
				layout.addView(btSwitchToCustomPrice);
				btSwitchToCustomPrice.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_VIEW);

						// The file is shared as a content URI through the app's FileProvider
						// authority, and the MIME type is derived from that URI string.
						Uri uri = FileProvider.getUriForFile(McApplication.getAppContext(), "com.ge.s24.provider",  questionaire.getBriefingFile());
						intent.setDataAndType(uri, FileHelper.getMimeType(uri.toString()));

						// The activity is started from the application context, which requires
						// FLAG_ACTIVITY_NEW_TASK; the read grant lets the receiving app open the
						// content URI.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // If no app handles the MIME type, an ActivityNotFoundException shows a
                        // "not supported" toast; a SecurityException shows a separate message
                        // instead of crashing.
                        try{
                            McApplication.getAppContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), R.string.file_type_not_supported, Toast.LENGTH_SHORT).show();
                        } catch (SecurityException e){
                            Toast.makeText(McApplication.getAppContext(), R.string.intent_security_message, Toast.LENGTH_SHORT).show();
                        }

					}
				});
			}
		}

		// Here the promotion text only needs to be non-null, so an empty string still adds a
		// header; isBriefingGiven counts it only when it is non-empty.
		if (promotionDisplay != null) {
			TextView text = new TextView(getActivity());
			layout.addView(text);
			text.setText(R.string.to_promotion_);
			text.setLayoutParams(titleParams);
			text.setTypeface(null, Typeface.BOLD);

			TextView info = new TextView(getActivity());
			layout.addView(info);
			info.setText(promotionDisplay);
			info.setLayoutParams(valueParams);
		}
		

		ScrollView sv = new ScrollView(getActivity());
		sv.addView(layout);

		return sv;
	}
	
	/**
	 * Returns true at the first source found, checked in order: mission text, questionnaire info,
	 * an existing briefing file, then non-empty promotion text. For example, everything null
	 * except a questionnaire with no info and no file gives false.
	 */
	public static boolean isBriefingGiven(String missionInfo, Questionaire questionaire, String promotionDisplay){
		if(missionInfo!=null && !"".equals(missionInfo)){
			return true;
		}
		if (questionaire != null){
			if(questionaire.getInfo() != null && !"".equals(questionaire.getInfo())){
				return true;
			}
			if (questionaire.getBriefingFile().exists()) {
				return true;
			}
			
		}
		if (promotionDisplay != null && !"".equals(promotionDisplay)){
			return true;
		}
		return false;
	}


	@Override
	public QuestionaireStep getNextStep() {
		
		if(nextQuestion == null){
			return getQuestionaireActivity().getPostQuestionaireStep();
		}
		
		return QuestionType.getHandler(nextQuestion);
	}
	
	/**
	 * The step takes no input: the input container stays empty, validate returns null, save
	 * returns true without storing anything and producesAnAnswer reports false.
	 */
	@Override
	protected void addInputView(LayoutInflater inflater,
			LinearLayout inputContainer, Bundle savedInstanceState) {
	}


	@Override
	protected String validate() {
		return null;
	}


	@Override
	public boolean save(boolean print) {
		return true;
	}


	@Override
	public boolean producesAnAnswer() {
		return false;
	}
}
