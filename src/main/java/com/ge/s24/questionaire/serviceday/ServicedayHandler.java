package com.ge.s24.questionaire.serviceday;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.MissionAssignment;
import com.ge.s24.domain.Person;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.ServicedayTime;
import com.ge.s24.domain.ServicedayZa;
import com.ge.s24.domain.Users;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.questionaire.FeedbackQuestionaireZaActivity;
import com.ge.s24.questionaire.handler.BackEntry;
import com.ge.s24.questionaire.serviceday.article.ArticlelistType;
import com.mc.framework.util.Compare;
import com.ge.s24.util.TimeUtil;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.synchro.AndroidSynchroHandler;
import com.mc.framework.util.Density;
import com.mc.framework.widgets.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handler for servicedays:
 * - validates the servicedaytime(s),
 * - handles the duration input,
 * - delegates to the following handlers: summary.
 *
 */
public class ServicedayHandler extends ServicedayTimeHandler {
	
	public static final String ANDROID = "Android";
	// Eingabe der gefahrenen Kilometer
	private EditText distanceEditText;
	// service
	private Service service;

	private boolean enableZaQuestionaire;

	// Bei false wird die Prüfung Dauer gegen Zeitrahmen übersprungen
	private boolean durationCheckActive = true;

	/**
	 * Returns a fragment for servicedays.
	 * 
	 * @return
	 */
	public static ServicedayHandler newInstance() {

		ServicedayHandler handler = new ServicedayHandler();

		Bundle args = new Bundle();
		args.putSerializable("question", null);
		args.putInt("sortOrder", 0);
		handler.setArguments(args);

		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		question = new Question();
		question.setQuestion(getActivity().getString(R.string.feedback_data));

		service = Dao.read(serviceday.getServiceId(), Service.class);

		// While an entry is being edited, the time entry set up earlier is kept as it is.
		if(!editSdt) {
			// Falls Feedbackbearbeitung wg. Zeitregistrierung abgebrochen wurde
			if (getFeedbackActivity().getServicedayTimeToSave() != null) {
				servicedayTime = getFeedbackActivity().getServicedayTimeToSave();
			}
			// Lade Tag-Zeiten-Eintrag
			else if (serviceday.getRealTimeTo() != null) {
				String queryStmt = "SELECT sdt.* FROM serviceday_time sdt WHERE sdt.serviceday_id = ? "
						+ "  AND sdt.time_to =  ? AND sdt.deleted = 0";
				// The date is formatted the same way the column stores it, so the equality match
				// on time_to works.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
				ServicedayTime sdt = Dao.readObject(ServicedayTime.class, queryStmt, "" + serviceday.getId(), dateFormat.format(serviceday.getRealTimeTo()));
				if (sdt != null) {
					servicedayTime = sdt;
				}
			}
		}
	}

	@Override
	protected void addInputView(LayoutInflater inflater,
			final LinearLayout layout, Bundle savedInstanceState) {

		// Sonstige Tag-Zeiten-Einträge:
		String queryStmt = "SELECT * FROM serviceday_time WHERE serviceday_id = ? AND deleted = 0 AND id != ? ORDER BY time_from ";
		// The time entry being edited is left out here; it is edited through the inputs of the
		// superclass.
		List<ServicedayTime> list = Dao.readObjects(ServicedayTime.class, queryStmt, serviceday.getId() + "", servicedayTime.getId() + "");
		if (list.size() > 0)
			addServicedayTimeOverview(layout, list);

		super.addInputView(inflater, layout, savedInstanceState);

		// Falls Dauer eintragsbar sein soll:
		// - Wenn Folgetermin, so muss Vortermin erfolgreich beendet worden
		// sein,
		// - beim ersten Termin jedoch nicht.
		if (service.getServicedayTime() != 1
				&& service.isPayment()
				&& (service.getServicedayTimeNoSuccess() == 0 || (service.getServicedayTimeNoSuccess() == 1 && serviceday
						.getSuccess() == 1))) {
			addDurationInput(layout);
		}

		if (service.getTrackDistance() == 1) {
			addTrackDistanceInput(layout);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		nextButton.setIcon(R.drawable.ic_action_navigation_next_item);
		nextButton.setTitle(R.string.next);
	}

	/**
	 * add a list of all other servicedaytime entries to the layout.
	 */
	public void addServicedayTimeOverview(final LinearLayout parentLayout,
			List<ServicedayTime> servicedayTimeList) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				McApplication.getAppContext().getString(
						R.string.timestamp_format), Locale.GERMANY);
		SimpleDateFormat onlyTimeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);

		// Layout mit Tag-Zeiten-Einträgen (label)
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		parentLayout.addView(layout);

		TextView textView = new TextView(getActivity());
		textView.setText(R.string.zwischen_zeiten_);
		textView.setLayoutParams(layoutParamLeft);
		layout.addView(textView);

		LinearLayout layoutTimes = new LinearLayout(getActivity());
		layoutTimes.setOrientation(LinearLayout.VERTICAL);
		layoutTimes.setLayoutParams(layoutParamRight);
		layout.addView(layoutTimes);

		for (ServicedayTime sdt : servicedayTimeList) {
			textView = new TextView(getActivity());
			if (sdt.getTimeFrom() != null && sdt.getTimeTo() != null) {
				textView.setText(dateFormat.format(sdt.getTimeFrom()) + getString(R.string.bis) + onlyTimeFormat.format(sdt.getTimeTo()));
			} else {
				textView.setText("");
			}
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_edit, 0);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(0, Density.dpToPx(5), 0, Density.dpToPx(5));

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// rückkehr aus der befragung
					getQuestionaireActivity()
							.getAnswerStack()
							.add(new BackEntry(ServicedayHandler.this.getClass(),
									getArguments(), -1L));
					// aktuelle ansicht
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.container,
									ServicedayTimeHandler
											.newInstance((ServicedayTime) view
													.getTag()))
							.commitAllowingStateLoss();
				}
			});
			textView.setTag(sdt);

			layoutTimes.addView(textView);
		}

		// Layout mit Tag-Zeiten-Einträgen abgeschlossen, neuer Eintrag erfolgt
		// nur über Button
		layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		parentLayout.addView(layout);
	}

	/**
	 * Fügt einen TimePicker ein, um die Dauer des Termins zu erfassen.
	 */
	public void addDurationInput(final LinearLayout layout) {

		// Layout mit Time-Picker (label)
		LinearLayout layoutRow = new LinearLayout(getActivity());
		layoutRow.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layoutRow);

		final TextView textView = new TextView(getActivity());
		textView.setText(R.string.duration_);
		textView.setLayoutParams(layoutParamLeft);
		layoutRow.addView(textView);

		// Time-Picker durationPicker
		durationPicker = new TimePickerView(new ContextThemeWrapper(
				getActivity(), R.style.Base_Theme_AppCompat_Light));
		// Pre-fill duration. Interpret as duration, NOT as date!
		if (serviceday.getDuration() != null) {
			durationPicker.setTime(TimeUtil.getDateFromMinutes(serviceday
					.getDuration()));
		}
		durationPicker.setId(R.id.durationPicker);
		durationPicker.setLayoutParams(layoutParamRight);
		durationPicker.setOnFocusChangeListener(this);
		layoutRow.addView(durationPicker);

		// Computes the duration from the current from/to once the picker exists.
		updateDuration();
	}

	/**
	 * Erfassung der gefahrenen Kilometer in einem EditText Feld
	 */
	public void addTrackDistanceInput(final LinearLayout layout) {

		// Layout mit EditText-Picker (label)
		LinearLayout layoutRow = new LinearLayout(getActivity());
		layoutRow.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layoutRow);

		final TextView textView = new TextView(getActivity());
		textView.setText(R.string.kilometer_);
		textView.setLayoutParams(layoutParamLeft);
		layoutRow.addView(textView);

		// EditText distanceEditText
		distanceEditText = new EditText(getActivity());
		distanceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		distanceEditText.setWidth(Density.dpToPx(60));
		distanceEditText.setId(R.id.distanceEditText);
		distanceEditText.setLayoutParams(layoutParamRight);
		distanceEditText.setOnFocusChangeListener(this);
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(3);
		distanceEditText.setFilters(filterArray);

		if (serviceday.getDistance() != null) {
			distanceEditText.setText(serviceday.getDistance() + "");
		}

		layoutRow.addView(distanceEditText);
	}

	@Override
	protected String validate() {
		// Reset on every validation, so the flag only reflects the result of the latest run.
		enableZaQuestionaire = false;

		String error = super.validate();
		if (error != null) {
			return error;
		}

		// Saving is blocked while a sync runs, so the sync does not work on a serviceday that is
		// only partly written.
		if (AndroidSynchroHandler.getInstance().isRunning()) {
			return getActivity().getString(
					R.string.please_wait_until_synchro_finished_serviceday);
		}

		if (durationPicker != null) {
			if (durationPicker.getTime() == null) {
				return getActivity().getString(R.string.enter_duration);
			} else if(durationCheckActive) {
				if (isDurationSmallerThanTimeFromTimeTo()) {
					// This marker string is not a message for the user; save() recognizes it and
					// opens the confirmation dialog instead of a toast, so both places must use
					// the same text.
					return "SHOW_DURATION_CHECK_MSG_BOX";
				}
			}
		}

		// Fehlgeanders mit DURATION speziellen Setzen:
		// Falls kein Feedback trotzdem die Dauer zu buchen ist:
		// Zeit beginnt um 03:00 Uhr
		// Dauer ist = Nicht erfolgreich beendet Dauer
		// ecll. in originalDuration
		if (serviceday.getSuccess() == 0
				&& service.getServicedayTimeNoSuccess() == 1
				&& service.getPaymentMinutesNoSuccess() != null) {

			serviceday.setDuration(service.getPaymentMinutesNoSuccess());
			serviceday
					.setOriginalDuration(service.getPaymentMinutesNoSuccess());

			DateTime from = new DateTime().truncateTime().setHourOfDay(3);
			serviceday.setRealTimeFrom(from.getDate());

			DateTime to = from.add(DateTimeUnits.MINUTE,
					service.getPaymentMinutesNoSuccess());
			serviceday.setRealTimeTo(to.getDate());

			serviceday.setRealDate(serviceday.getRealTimeFrom());

			return null; // valid, als wenn foodback gegeben
		}

		// Prüfe Realzeit und bestimme die Dauer
		serviceday.setRealTimeFrom(servicedayTime.getTimeFrom());
		serviceday.setRealTimeTo(servicedayTime.getTimeTo());

		int availableMinutes = 0;
		for (ServicedayTime sdt : getAllServicedayTimes()) {
			if (sdt.getTimeTo() == null || sdt.getTimeFrom() == null) {
				continue;
			}
			// Bestimme die Rahmendauer
			availableMinutes += TimeUtil.getMinuteOfDay(sdt.getTimeTo())
					- TimeUtil.getMinuteOfDay(sdt.getTimeFrom());
			// The real from/to cover every entry: the earliest start and the latest end.
			serviceday.setRealTimeFrom(Compare.min(serviceday.getRealTimeFrom(),
					sdt.getTimeFrom()));
			serviceday.setRealTimeTo(Compare.max(serviceday.getRealTimeTo(),
					sdt.getTimeTo()));
		}
		// Werte die Dauer
		serviceday.setDuration(availableMinutes);

		// Die Dauer soll einAchen Zahlenwert enthalten, der nicht zwangsläufig
		// mit der Rahmendauer (availableMinutes) übereinstimmen muss
		if (durationPicker != null) {
			int duration = TimeUtil.getMinuteOfDay(durationPicker.getTime());
			serviceday.setDuration(duration);
		}

		if (!service.isPayment()) {
			serviceday.setDuration(serviceday.getPlanDuration());
		}

		// A paid, unsuccessful day with a fixed no-success rule is booked as 0 with a limit of 0.
		// In every other case the limit is the summed time frame.
		int maxDuration = 0;
		if (service.isPayment()
				&& service.getServicedayTimeNoSuccess() == 1
				&& serviceday.getSuccess() == 0) {
			serviceday.setDuration(0);
		} else {
			maxDuration = availableMinutes;
		}

		// For unpaid services the planned duration is checked against the frame as well, so a plan
		// longer than the frame fails here.
		if (serviceday.getDuration() > maxDuration) {
			return getActivity().getString(R.string.duration_greater_time_frame);
		}
		serviceday.setOriginalDuration(serviceday.getDuration());

		serviceday.setRealDate(serviceday.getRealTimeFrom());

		if(service.getAdditionalExpenditure() == 0 && service.isPayment() && serviceday.getDuration() > serviceday.getPlanDuration()) {
			MissionAssignment ma = Dao.read(serviceday.getMissionAssignmentId(), MissionAssignment.class);
			if(ma.getPaymentType().equals("hour")) {
				// An overrun of up to 4 minutes over the plan is snapped back to the planned
				// duration, and no additional-expenditure record is kept. Example: plan 60,
				// entered 64 gives 60; 65 keeps 65 and asks for the additional-expenditure
				// questionnaire.
				if((serviceday.getDuration() - serviceday.getPlanDuration()) <= 4) {
					serviceday.setDuration(serviceday.getPlanDuration());
					deleteServicedayZa();
				} else {
					enableZaQuestionaire = true;
				}
			}
		} else {
			// Whenever no overrun needs to be recorded, a leftover record for this day is removed,
			// so it cannot outlive a shortened duration.
			deleteServicedayZa();
		}

		return null;
	}

	private void deleteServicedayZa() {
		String queryStmt = "SELECT * FROM serviceday_za WHERE deleted = 0 AND serviceday_id = ?";
		ServicedayZa existingZa = Dao.readObject(
				ServicedayZa.class,
				queryStmt, "" + serviceday.getId()
		);
		if(existingZa != null) {
			Dao.delete(existingZa);
		}
	}

	private boolean showExceedsPlanDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle("SALES 360 neo");
		ad.setMessage(R.string.duration_greater_plan);
		// "Yes" only closes the dialog and the user stays on this screen. "No" opens the
		// additional-expenditure questionnaire, and the summary follows only when it returns
		// RESULT_OK.
		ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
		ad.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(
					FeedbackQuestionaireZaActivity.createIntent(serviceday),
					23);
			}
		});
		ad.setCancelable(false);
		ad.create().show();

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 23 must match the request code used in showExceedsPlanDialog.
		if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
			showQuestionStep(new SummaryHandler(), appearsOnBack());
		}
	}

	/**
	 * Calculate the duration of the servicedaytime by using the time-from and
	 * time-to data
	 */
	@Override
	public boolean save(boolean firstCall) {
		if (!firstCall) {
			return false;
		}

		String error = validate();
		if(error == null) {
			serviceday.setReportedVia(ANDROID);
			// An existing report time and reporting user are kept. Only missing values are filled,
			// so saving again does not overwrite them.
			if(serviceday.getReportedStamp() == null) {
				serviceday.setReportedStamp(new Date());
			}
			if(serviceday.getUsersIdReported() == null) {
				Person person = Dao.read(serviceday.getPersonId(), Person.class);
				Users user = Dao.readObject(
						Users.class,
						"SELECT u.* FROM users u WHERE organisation_id = ? " +
							"  AND id IN (" + Application.getUsersIds() + ") ",
						person.getOrganisationId() + " "
				);
				if (user != null) {
					serviceday.setUsersIdReported(user.getId());
				}
			}

			deleteUnusedAnswers();
			// The entry is handed to the activity, so onCreate can restore it if the feedback is
			// opened again.
			getFeedbackActivity().setServicedayTimeToSave(servicedayTime);
			setServicedayStatusFlags();

			return true;
		} else if ("SHOW_DURATION_CHECK_MSG_BOX".equals(error)) {
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String dauer = timeFormat.format(durationPicker.getTime());
			String beginn = timeFormat.format(timeFromPicker.getTime());
			String ende = timeFormat.format(timeToPicker.getTime());

			showDurationCheckDialog(beginn,ende,dauer);
		} else {
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	private void showDurationCheckDialog(String beginn, String ende, String dauer) {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setTitle("SALES 360 neo");

		String message = getString(R.string.msgDurationCheck, beginn, ende, dauer);
		build.setMessage(message);
		build.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turning the check off only for this one goNext call lets the user keep a
				// duration shorter than the time frame; it is switched back on at once, so the
				// next save checks again.
				durationCheckActive = false;
				goNext();
				durationCheckActive = true;
			}
		});
		build.setPositiveButton(R.string.yes, null);
		build.show();
	}

	private FeedbackQuestionaireActivity getFeedbackActivity() {
		return (FeedbackQuestionaireActivity) getActivity();
	}

	/**
	 * Status-Flag von Serviceday gemäß Einstellungen in der Fragebogenkonfig.
	 * belegen.
	 */
	private void setServicedayStatusFlags() {
		serviceday.resetStatusFlags(); // Setze alle Flags erstmal auf 0

		Questionaire questionaire = getQuestionaireActivity().getQuestionaire();

		if(questionaire != null){
			// Setze Status-Flag von Serviceday auf 1, wenn auf dem Fragebogen
			// bei mindestens
			// einer Frage der entsprechende Artikellisten-Typ gesetzt ist, und
			// in der entsprechenden Artikelliste eine Artikelzeile mit Anzahl
			// Einträgen vorhanden
			if (questionaire.getDispo() == 1)
				serviceday.setDispo(getFlagForServiceday("article",
						ArticlelistType.dispo.toString()));

			if (questionaire.getRetoure() == 1)
				serviceday.setRetoure(getFlagForServiceday("article",
						ArticlelistType.retoure.toString()));

			if (questionaire.getStock() == 1)
				serviceday.setStock(getFlagForServiceday("article",
						ArticlelistType.bestand.toString()));

			// Setze Status-Flag von Serviceday auf 1, wenn auf dem Fragebogen
			// bei mindestens
			// einer Frage der entsprechende Typ (Bild,Signatur) gesetzt, bzw.
			// sofern der Dateiname (Bild, Signatur) vorhanden
			if (questionaire.getPhoto() == 1)
				serviceday.setPhoto(getFlagForServiceday("picture", ""));
			if (questionaire.getSignature() == 1)
				serviceday.setSignature(getFlagForServiceday("signature", ""));
		}
	}

	/**
	 * Liefert fuer ein gegebenes Antworttyp oder Artikellisten-Typ den Wert fuer
	 * die serviceday.status Felder (stock, retoure, dispo, signature, photo) -
	 * 1 fuer erfolgreiche Antwort, oder 0 fuer kein Eintrag vorhanden.
	 *
	 * @param type
	 *          Antworttyp (Bild, Signatur) oder Artikellisten-Typ (Dispo,
	 *          Retoure, Bestand)
	 * @param listType
	 *          Artikellisten-Typ (Dispo,Retoure, Bestand)
	 * @return 1 oder 0
	 */
	private Integer getFlagForServiceday(String type, String listType) {

		int status = 0;

		if (type.equals("article"))
			// Artikel-Listen-Typen stock - retoure - dispo
			status = getArticleStatus(listType);
		else
			// Antworttypen photo - signature
			status = getAnswerStatus(type);

		// wenn kein Wert gefunden, Default-Wert 0 zurueckgeben
		if (status == 0)
			// Keine Antwort fuer den Default-Wert
			return 0;
		else
			return status;
	}

	/**
	 * Liefert fuer einen gegebenen Artikellisten-Typ den Wert ('1' fuer
	 * erfolgreich) fuer das serviceday.status Feld.
	 *
	 * @param listType
	 *          Artikel-Listen-Typen stock - retoure - dispo
	 * @return 1 oder 0
	 */
	private int getArticleStatus(String listType) {

		String queryStmt = getArticleStatusStmt(listType);
		// Only the first row counts. With ORDER BY id, status, the lowest answer id decides, and
		// for it -1 comes before 1 in dispo lists.
		String status = Database.rawQueryFirstValue(queryStmt);

		if (status != null) {
			return Integer.parseInt(status);
		}

		return 0;
	}

	/**
	 * Liefert einen SQL-String fuer eine gegebene Artikelliste heraus, mit dem
	 * der Wert ('1' fuer erfolgreich) fuer das serviceday.status Feld berechnet
	 * wird.
	 *
	 * @param listType
	 *          Artikel-Listen-Typen stock - retoure - dispo
	 * @return SQL-String fuer die Artikelliste
	 */
	private String getArticleStatusStmt(String listType) {
		String queryStmt = "SELECT * FROM ";
		queryStmt += "(SELECT 1 AS status, a.id FROM answer a JOIN question q ";

		// Prüfe, ob es Artikel-Antwort existiert
		queryStmt += "	ON a.question_id = q.id ";
		queryStmt += "	AND q.type= 'article' ";
		queryStmt += "	AND q.deleted = 0 JOIN articlelist al ";

		queryStmt += "	ON q.reference_id = al.id ";
		// listType is put straight into the SQL text, so only the known ArticlelistType names are
		// passed.
		queryStmt += "	AND al.type =  '" + listType + "' ";
		queryStmt += "	AND al.deleted = 0 ";

		queryStmt += "JOIN answer_article aa ";
		queryStmt += "	ON a.id = aa.answer_id ";
		queryStmt += "	AND aa.deleted = 0 ";

		queryStmt += "WHERE a.serviceday_id = " + serviceday.getId() + " ";
		queryStmt += "AND a.deleted = 0 ";
		queryStmt += "GROUP BY a.id ";

		if (listType.equals(ArticlelistType.dispo.toString())) {

			// Prüfe auf erfolgreich (Frage in Detail Feld vorhanden und auf
			// true gesetzt) und nicht erfolgreich

			queryStmt += "UNION ";
			// Prüfe, ob es Artikel-Antwort existiert, aber kein Erfolg
			queryStmt += "SELECT -1 AS status, a.id FROM answer a JOIN question q ";

			queryStmt += "	ON a.question_id = q.id ";
			queryStmt += "	AND q.type= 'article' ";
			queryStmt += "	AND q.deleted = 0 JOIN articlelist al ";

			queryStmt += "	ON q.reference_id = al.id ";
			queryStmt += "	AND al.type =  '" + listType + "' ";
			queryStmt += "	AND al.deleted = 0 ";

			queryStmt += "WHERE a.serviceday_id = " + serviceday.getId()
					+ " ";
			// Answers with this detail are marked -1. Since UNION drops only rows that are fully
			// identical, one answer id can appear with both 1 and -1.
			queryStmt += "AND a.details LIKE '%\"assignDispoQuote\":\"false\"%' ";
			queryStmt += "AND a.deleted = 0 ";
			queryStmt += "GROUP BY a.id ";

			queryStmt += "UNION ";
			// Prüfe, ob es Artikel-Antwort existiert, und erfolgreich
			queryStmt += "SELECT 1 AS status, a.id FROM answer a JOIN question q ";
			queryStmt += "	ON a.question_id = q.id ";
			queryStmt += "	AND q.type= 'article' ";
			queryStmt += "	AND q.deleted = 0 JOIN articlelist al ";

			queryStmt += "	ON q.reference_id = al.id ";
			queryStmt += "	AND al.type =  '" + listType + "' ";
			queryStmt += "	AND al.deleted = 0 ";

			queryStmt += "WHERE a.serviceday_id = " + serviceday.getId()
					+ " ";
			queryStmt += "AND a.details LIKE '%\"assignDispo\":\"true\"%' ";
			queryStmt += "AND a.deleted = 0 ";
			queryStmt += "GROUP BY a.id ";

		}

		queryStmt += ") ";
		queryStmt += "ORDER BY id, status ";

		return queryStmt;
	}

	/**
	 * Liefert fuer einen gegebenen Antworttyp den Wert ('1' fuer erfolgreich)
	 * fuer das serviceday.status Feld.
	 *
	 * @param type
	 *          Antworttyp (Bild, Signatur)
	 * @return 1 oder 0
	 */
	private int getAnswerStatus(String type) {

		String queryStmt = "SELECT a.* FROM answer a JOIN question q ";
		queryStmt += "	ON a.question_id = q.id ";
		queryStmt += "	AND q.type= ? ";
		queryStmt += "	AND q.deleted = 0 ";
		// Only answers with num_value 1 count, so an answer whose value was set back does not
		// raise the flag.
		queryStmt += "WHERE a.serviceday_id = ? AND a.num_value = 1 ";
		queryStmt += "AND a.deleted = 0 ";
		// The id is passed with a trailing space, as in save(); the query compares it with that
		// space included.
		List<Answer> list = Dao.readObjects(Answer.class, queryStmt, type, serviceday.getId() + " ");

		if (list.size() > 0) {
			return 1;
		}

		return 0;
	}

	@Override
	public boolean producesAnAnswer() {
		return false;
	}

	/**
	 * go to the next screen (summary handler).
	 */
	@Override
	public void goNext() {

		// The order matters: the field values are read first, then save() validates them, then
		// enableZaQuestionaire set by validate decides the next screen.
		if (loadValues(null) && save(true)) {

			if (enableZaQuestionaire) {
				showExceedsPlanDialog();
			} else {
				// Nächste Frage-Typ 'summary'
				showQuestionStep(new SummaryHandler(), appearsOnBack());
			}
		}

	}

	/**
	 * Entnimmt eine Liste aller vorhandenen Tag-Zeiten-Einträge des zu
	 * bearbeitenden Servicetages.
	 */
	public List<ServicedayTime> getAllServicedayTimes() {

		String queryStmt = "SELECT * FROM serviceday_time sdt WHERE sdt.serviceday_id = ? AND sdt.deleted = 0";

		List<ServicedayTime> list = Dao.readObjects(ServicedayTime.class,
				queryStmt, serviceday.getId() + "");

		// Bringe bearbeitete ServicedayTime, an das Ende der Liste,
		// sodass die mit Änderungen immer gezeigt wird.
		list.remove(servicedayTime);
		list.add(servicedayTime);

		return list;
	}

	/**
	 * Field values are transformed to database values.
	 */
	@Override
	public boolean loadValues(View view) {

		if(!super.loadValues(view)) {
			return false;
		}

		// Der Focus verweilt immer in durationPicker/Distanz, dann ist er leer
		if (view == null || view == durationPicker) {
			if (durationPicker != null && durationPicker.getTime() == null) {
				Toast.makeText(getActivity(), R.string.enter_duration,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (distanceEditText != null) {
			if (view == null || view == distanceEditText) {

				// Im Fall, wenn der Benutzer geloescht Kilometer hat
				String distance = 0 + distanceEditText.getText().toString();

				// The input type and the 3-character length filter already restrict entry, but
				// pasted or unusual text is still rejected here before Integer.valueOf could
				// throw.
				if (!distance.matches("[0-9]*")) {
					Toast.makeText(getActivity(), R.string.enter_km,
							Toast.LENGTH_SHORT).show();
					return false;
				}

				serviceday.setDistance(Integer.valueOf(distance));
			}
		} else {
			// Without a kilometer field the distance is always stored as 0.
			serviceday.setDistance(0);
		}

		if (view == timeFromPicker || view == timeToPicker) {
			updateDuration();
		}

		return true;
	}

    @SuppressWarnings("deprecation")
	protected boolean isDurationSmallerThanTimeFromTimeTo() {

    	boolean ret = false;


		if (durationPicker != null && timeFromPicker != null && timeToPicker != null) {
			DateTime dateFrom = new DateTime(timeFromPicker.getTime());
			DateTime dateTo = new DateTime(timeToPicker.getTime());

			if (dateTo.before(dateFrom)) {
				dateTo = dateTo.add(DateTimeUnits.DAY, 1);
			}

			// When "to" lies before "from", one day is added so that a span over midnight counts
			// forward. Example: 22:00 to 01:00 gives 180 minutes, not -1260.
			long ms = Math.abs(dateTo.getTimestamp() - dateFrom.getTimestamp());

			long timeFromTimeTo = ms/(60*1000);
            long dauer = 0;

			DateTime service_date = new DateTime(durationPicker.getTime());

			// The duration picker holds a time of day that stands for a length, so hours and
			// minutes are read as minutes. Example: 01:30 gives 90.
			dauer = service_date.getHourOfDay() * 60 + service_date.getMinuteOfHour();

            // True means the entered duration is shorter than the from/to span; equal values do
            // not trigger the dialog.
            if (timeFromTimeTo > dauer) ret = true;
		}

		return ret;
	}
}
