/*
 * Builds the final summary step of the feedback questionnaire. It lists the serviceday's answers,
 * then either the worked times and duration or the real date, and the distance when it is tracked.
 * Tapping an answer opens an edit popup that unwinds the activity's answer stack back to that
 * answer. save(true) stores the pending time, the serviceday and a DONE status, but not while
 * synchronisation is running. For AM and RM roles on services that send a PDF, an extra menu item
 * collects up to six mail addresses, validates them and asks for confirmation before storing them
 * as a ServicedayMail and moving on.
 */
package com.ge.s24.questionaire.serviceday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayMail;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.domain.ServicedayTime;
import com.ge.s24.feedback.AnswerOverviewFragment;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.AbstractAnswerViewHelper.Answer;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.BackEntry;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.util.TimeUtil;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.synchro.AndroidSynchroHandler;
import com.mc.framework.util.Density;
import com.mc.framework.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SummaryHandler extends AbstractQuestionHandler implements OnClickListener, OnMenuItemClickListener {

	private Service service;
	private Serviceday serviceday;

	/**
	 * Read once in onCreate; every view built for an answer carries that answer as its tag.
	 */
	private List<Answer> answers;
	/**
	 * Set in onClick from the tapped view's tag and read by onMenuItemClick when the popup's edit
	 * item is chosen.
	 */
	private Answer selectedAnswer;

	/**
	 * Stays null unless the role and service checks in onCreateOptionsMenu pass;
	 * onOptionsItemSelected compares items against it by identity.
	 */
	private MenuItem nextAndSendMenuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh Question holds only the heading text shown for this step.
		this.question = new Question();
		this.question.setQuestion(getActivity().getString(R.string.check_your_feedback));
		this.serviceday = this.getQuestionaireActivity().getServiceday();
		// If service is still null, onCreateOptionsMenu reads it again.
		this.service = Dao.read(this.serviceday.getServiceId(), Service.class);
		this.answers = AnswerOverviewFragment.read(this.serviceday.getId());
	}

	@Override
	public boolean producesAnAnswer() {
		return false;
	}

	@Override
	protected String validate() {
		return null;
	}

	@Override
	public QuestionaireStep getNextStep() {
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The inherited next button is relabelled so it acts as the finish action here.
		nextButton.setIcon(R.drawable.ic_action_ok);
		nextButton.setTitle(R.string.finish);

		if ("ROLE_AM".equals(Application.getUserRole())
				|| "ROLE_RM".equals(Application.getUserRole())) {
			if (this.service == null) {
				try {
					// If this second read fails, the error is logged and service stays null, so
					// the send item is not added.
					this.service = Dao.read(getQuestionaireActivity().getServiceday().getServiceId(), Service.class);
				} catch (Exception e) {
					Logger.error(getClass().getSimpleName(), "Can´t load service -> " + e.getMessage());
				}
			}

			if (this.service != null && service.getSendServicedayPdf() == 1) {
				// Item id 0 with order 100; its identity, not its id, is what
				// onOptionsItemSelected checks.
				nextAndSendMenuItem = menu.add(Menu.NONE, 0, 100, R.string.nextAndSend);
				nextAndSendMenuItem.setIcon(android.R.drawable.ic_dialog_email);
				nextAndSendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
	}

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout bodyLayout, Bundle savedInstanceState) {

		AbstractAnswerViewHelper viewHelper = new AbstractAnswerViewHelper(getActivity(), false);
		ScrollView sv = viewHelper.createScrollableList();
		bodyLayout.addView(sv);
		// The cast relies on the scroll view's first child being a LinearLayout; all summary rows
		// are added to it.
		LinearLayout outputLayout = (LinearLayout) sv.getChildAt(0);

		for (Answer a : answers) {
			List<View> answerViewList = viewHelper.getView(a);
			for (View answerView : answerViewList) {
				outputLayout.addView(answerView);

				// All views of one answer share the same tag, so tapping any of them selects that
				// answer.
				answerView.setOnClickListener(this);
				answerView.setTag(a);
			}
			outputLayout.addView(viewHelper.createSeperatorView());
		}

		SimpleDateFormat sdf = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.date_format),
				Locale.GERMANY);
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.GERMANY);

		// Times and duration are shown for payment services whose no-success flag is 0, or is 1 on
		// a successful day. For example, a payment service with flag 1 on a day with success 0
		// shows only the real date.
		if (this.service.isPayment()
				&& (this.service.getServicedayTimeNoSuccess() == 0 || (this.service.getServicedayTimeNoSuccess() == 1
						&& this.serviceday.getSuccess() == 1))) {

			List<ServicedayTime> serviceTimeList = ServicedayTime.read(this.serviceday);
			// One stored entry equal to the pending time is removed before the pending one is
			// added, so an edited time is not listed as both its stored and its new version.
			if (serviceTimeList.contains(getFeedbackActivity().getServicedayTimeToSave())) {
				serviceTimeList.remove(getFeedbackActivity().getServicedayTimeToSave());
			}
			serviceTimeList.add(getFeedbackActivity().getServicedayTimeToSave());
			Collections.sort(serviceTimeList);

			// The pending time is always added, so the list has at least one entry; the plural
			// heading is used from two entries up.
			if (serviceTimeList.size() > 1) {
				this.createTitle(outputLayout, getActivity().getString(R.string.feedback_times));
			} else {
				this.createTitle(outputLayout, getActivity().getString(R.string.feedback_time));
			}
			for (ServicedayTime servicedayTime : serviceTimeList) {
				// An entry with a null start or end prints as an empty line; otherwise it shows
				// the start date and time, the "bis" string and the end time, such as 08:00 to
				// 12:30.
				this.createDetail(
						outputLayout,
						servicedayTime.getTimeFrom() != null && servicedayTime.getTimeTo() != null ? sdf
								.format(servicedayTime.getTimeFrom()) + " " + sdfTime.format(servicedayTime.getTimeFrom())
								+ this.getString(R.string.bis) + sdfTime.format(servicedayTime.getTimeTo()) : "");
			}
			outputLayout.addView(viewHelper.createSeperatorView());

			// Duration
			this.createTitle(outputLayout, getActivity().getString(R.string.duration));
			this.createDetail(outputLayout, TimeUtil.minuteToHour(this.serviceday.getDuration(), true));
		} else {
			this.createTitle(outputLayout, getActivity().getString(R.string.real_date));
			this.createDetail(outputLayout, sdf.format(this.serviceday.getRealDate()));
		}
		outputLayout.addView(viewHelper.createSeperatorView());

		// Distance
		if (this.service.getTrackDistance() == 1) {
			this.createTitle(outputLayout, getActivity().getString(R.string.kilometer_));
			this.createDetail(outputLayout, this.serviceday.getDistance() + " km");
			outputLayout.addView(viewHelper.createSeperatorView());
		}
	}

	private FeedbackQuestionaireActivity getFeedbackActivity() {
		// The host activity must be a FeedbackQuestionaireActivity; any other activity makes this
		// cast throw.
		return (FeedbackQuestionaireActivity) getActivity();
	}

	@SuppressWarnings("deprecation")
	public void createDetail(LinearLayout layout, String text) {

		TextView txtView = new TextView(this.getActivity());
		txtView.setText(text);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Details are indented 10dp on the left against 5dp for titles, and titles get a 10dp top
		// gap that separates the groups.
		lllp.setMargins(Density.dpToPx(10), Density.dpToPx(0), Density.dpToPx(5), Density.dpToPx(0));
		txtView.setLayoutParams(lllp);

		layout.addView(txtView);
	}

	public void createTitle(LinearLayout layout, String text) {
		TextView txtView = new TextView(getActivity(), null, android.R.attr.textAppearanceMedium);
		txtView.setText(text);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lllp.setMargins(Density.dpToPx(5), Density.dpToPx(10), Density.dpToPx(5), Density.dpToPx(0));
		txtView.setLayoutParams(lllp);

		layout.addView(txtView);
	}

	@Override
	public boolean save(boolean goBack) {
		// Nothing is stored when goBack is false; the method then simply returns true.
		if (goBack) {
			// Returning false while a synchronisation runs keeps the user on this step, and the
			// toast explains why.
			if (AndroidSynchroHandler.getInstance().isRunning()) {
				Toast.makeText(getActivity(), R.string.please_wait_until_synchro_finished_serviceday, Toast.LENGTH_LONG)
						.show();
				return false;
			}

			// The pending time and the serviceday are saved before the status is marked DONE.
			Dao.save(getFeedbackActivity().getServicedayTimeToSave());
			Dao.save(this.serviceday);

			ServicedayStatus servicedayStatus = ServicedayDao.getServicedayStatus(this.serviceday);
			servicedayStatus.setStatus(ServicedayStatus.STATUS.DONE.name());
			Dao.save(servicedayStatus);

			// Only for ROLE_MB is a one-shot sync started right after finishing.
			if ("ROLE_MB".equals(Application.getUserRole())) {
				Application.synchroServiceTrackerOnceRun.start();
			}
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		popup.getMenu().add(R.string.edit).setIcon(R.drawable.ic_edit);
		popup.setOnMenuItemClickListener(this);
		popup.show();

		// Set after show(), but before any menu click on the popup can be handled.
		selectedAnswer = (Answer) view.getTag();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		ArrayList<BackEntry> answerStack = getQuestionaireActivity().getAnswerStack();
		// Entries are popped from the end until one matches the selected answer's id; that entry
		// is opened. If none matches, the stack ends up empty and nothing opens.
		while (!answerStack.isEmpty()) {
			// iterate from end
			BackEntry backEntry = answerStack.remove(answerStack.size() - 1);
			if (backEntry.getAnswerId() == this.selectedAnswer.id) {
				this.openBackEntry(backEntry);
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The send item opens the mail dialog instead of the base class's handling.
		if (this.nextAndSendMenuItem != null && item == nextAndSendMenuItem) {
			this.openMailInputDialog();
			return false;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void openMailInputDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this.getContext());

		b.setIcon(android.R.drawable.ic_dialog_email);
		b.setTitle(R.string.enter_mail_addresses);

		final LinearLayout layout = new LinearLayout(this.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		// Six address fields are added to the dialog's vertical layout.
		final EditText[] edEmails = new EditText[6];
		for (int i = 0; i < edEmails.length; i++) {
			edEmails[i] = createEmailEditText(i + 1, layout);
		}

		b.setView(layout);

		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		b.setNegativeButton(R.string.cancel, null);

		// The positive button exists only once the dialog is shown, so show() must come before the
		// listener swap below.
		final AlertDialog dialog = b.show();

		// Replaces the default handler so the dialog stays open on invalid input
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only valid input moves on to confirmation; the input dialog stays open until
				// that confirmation is accepted.
				if (validateEmails(edEmails)) {
					showConfirmDialog(dialog, getMailAdresses(edEmails));
				}
			}
		});

	}

	private void showConfirmDialog(final AlertDialog parentDialog, final String mails) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getContext());
		builder1.setMessage(this.getString(R.string.confirm_mail) + " " + mails);
		builder1.setTitle(android.R.string.dialog_alert_title);
		builder1.setIcon(android.R.drawable.ic_dialog_alert);
		builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The mail is stored, the questionnaire advances and then the input dialog closes.
				// Cancelling the confirmation leaves the input dialog open for edits.
				saveNewServicedayMail(mails, serviceday);

				goNext();

				parentDialog.dismiss();
			}
		});
		builder1.setNegativeButton(R.string.cancel, null);
		builder1.show();
	}

	private EditText createEmailEditText(final int index, final ViewGroup viewGroup) {
		final EditText edEmail = new EditText(this.getContext());
		// Each field accepts at most 64 characters.
		edEmail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
		edEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		edEmail.setHint("Email " + index + "...");
		viewGroup.addView(edEmail);

		return edEmail;
	}

	/**
	 * Reuses the serviceday's non-deleted mail row when the query finds one, so sending again
	 * overwrites its addresses instead of adding a row. It is synchronized on this handler.
	 */
	private synchronized void saveNewServicedayMail(String mailAdresses, Serviceday serviceday) {
		ServicedayMail servicedayMail = Dao.readObject(
				ServicedayMail.class,
				"SELECT * FROM serviceday_mail WHERE deleted = 0 AND serviceday_id = ?",
				new String[] { serviceday.getId() + "" });

		if (servicedayMail == null) {
			servicedayMail = new ServicedayMail();
			servicedayMail.setServicedayId(serviceday.getId());
		}

		servicedayMail.setMailAddresses(mailAdresses);
		Dao.save(servicedayMail);
	}

	private String getMailAdresses(final EditText... edTextList) {
		String mails = "";

		for (EditText editText : edTextList) {
			if (!editText.getText().toString().isEmpty()) {
				if (!mails.isEmpty()) {
					mails += ", ";
				}
				mails += editText.getText().toString().trim();
			}
		}

		return mails;
	}

	/**
	 * Empty fields are skipped. The first non-empty field whose untrimmed text fails the address
	 * pattern has its text selected with a red highlight and triggers a toast, and the method
	 * returns false. If every field is empty, a separate toast is shown and false is returned.
	 */
	private boolean validateEmails(final EditText... edTextList) {
		boolean foundOneEmail = false;

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;

		for (EditText editText : edTextList) {
			if (!editText.getText().toString().isEmpty()) {
				foundOneEmail = true;

				if (!emailPattern.matcher(editText.getText().toString()).matches()) {
					editText.setHighlightColor(Color.RED);
					editText.selectAll();
					Toast.makeText(this.getContext(), R.string.invalid_mail, Toast.LENGTH_LONG).show();

					return false;
				}
			}
		}

		if (!foundOneEmail) {
			Toast.makeText(this.getContext(), R.string.no_mail_found, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}
}
