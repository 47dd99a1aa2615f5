/*
 * Edits the return details of one Answer in a dialog: a return number, a package count, optional
 * reason and kind selections, and a tracking-number summary that opens
 * FeedbackTrackingNumberFragment. onCreate takes the Answer and its AnswerDetails from the target
 * fragment and derives ArticlelistOptions from the answer; onCreateDialog then builds views that
 * depend on all three. Spinner choices and tracking numbers are written and saved immediately,
 * while the number and package count are validated and saved only when Close is pressed. Every
 * save path calls answer.setDetails(answerDetails.getDetails()) before Dao.save, so detail changes
 * reach the stored answer.
 */
package com.ge.s24.questionaire.serviceday.article.retoure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.questionaire.serviceday.article.AnswerDetails;
import com.ge.s24.questionaire.serviceday.article.ArticleHandlerFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFacade;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.questionaire.serviceday.article.EdiOption;
import com.ge.s24.questionaire.serviceday.article.EdiOptionAdapter;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.ge.s24.util.SpinnerSelectionHelper;
import com.ge.s24.util.StringUtils;
import com.mc.framework.db.Dao;

import java.text.DecimalFormat;
import java.util.List;

public class RetoureOptionInputFragment extends DialogFragment
		implements FeedbackTrackingNumberFragment.FeedbackTrackingNumberListener, View.OnClickListener,
		BluetoothScanner.OnBarcodeListener {
	private Answer answer;
	private AnswerDetails answerDetails;

	/**
	 * Limit passed to StringUtils.validateNumber for the package count.
	 */
	private static final int MAX_AMOUNT_NUMBER = 2;
	private static final int MAX_NUMBER = 14;
	private TextView mTrackingNumberTextView;
	private View view;
	private TextView mNumberEdit;
	private EditText mAmountPackageEdit;
	private Spinner mRetoureReasonSpinner;
	private Spinner mRetoureKindSpinner;
	public static final String TRACKING_NUMBER_TAG = "trackingNumber";
	private ArticlelistOptions mArticlelistOptions;

	/**
	 * The "#" pattern prints no fraction digits, so a stored 12.0 is shown as "12".
	 */
	private DecimalFormat formater = new DecimalFormat("#");

	public static RetoureOptionInputFragment newInstance() {
		return new RetoureOptionInputFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// A target fragment implementing ArticleHandlerFacade must be set before this dialog is
		// created; otherwise the cast fails.
		this.answer = ((ArticleHandlerFacade) getTargetFragment()).getAnswer();
		this.answerDetails = ((ArticleHandlerFacade) getTargetFragment()).getAnswerDetails();
		ArticleSearchFacade articleFacade = new ArticleSearchFacade(answer);
		mArticlelistOptions = articleFacade.getArticleListOptions();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		view = getActivity().getLayoutInflater().inflate(R.layout.retoure_option_input, null);

		initTrackingNumber();
		initAmountPackage();
		initNumber();
		initRetoureReason();
		initRetoureKind();

		// Runs after initTrackingNumber, since it writes into that text view.
		reloadTrackingNumber();

		// A null listener here; the real handler is installed in onShow so that invalid input
		// leaves the dialog open instead of dismissing it automatically.
		builder.setView(view).setPositiveButton(R.string.close, null);

		final AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.retoure));
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// getButton only returns the button once the dialog is showing, hence this
				// listener.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(validate()){
									save();
									dialog.dismiss();
								}
							}
						});
			}
		});

		return dialog;
	}

	private void initTrackingNumber() {
		mTrackingNumberTextView = (TextView) view.findViewById(R.id.trackingNumber);
		mTrackingNumberTextView.setOnClickListener(this);
	}

	/**
	 * Empty fields count as valid and are saved as null. If the return number fails, the package
	 * count is not checked, because && short-circuits.
	 */
	private boolean validate(){
		String retoureNr = mNumberEdit.getText().toString();
		boolean nrValid = true;
		if (StringUtils.hasText(retoureNr)) {
			nrValid = StringUtils.validateNumber(retoureNr,MAX_NUMBER, getActivity(), getActivity().getString(R.string.retoure_no));
		}
		String retoureAmoun= mAmountPackageEdit.getText().toString();
		if(StringUtils.hasText(retoureAmoun)) {
			return nrValid && StringUtils.validateNumber(retoureAmoun, MAX_AMOUNT_NUMBER, getActivity());
		}
		return  nrValid;
	}

	/**
	 * Runs only after validate() returns true in the close handler; an empty field clears the
	 * stored value.
	 */
	private void save(){
		String retoureNr = mNumberEdit.getText().toString();
		// Stored as a Double, so "00123" becomes 123.0 and redisplays as "123" through formater.
		Double retoureNrValue =retoureNr.isEmpty() ? null:Double.parseDouble(retoureNr);
		answer.setNumValue(retoureNrValue);

		String retoureAmoun= mAmountPackageEdit.getText().toString();
		Integer retoureAmountValue = retoureAmoun.isEmpty() ? null : Integer.parseInt(retoureAmoun);
		answerDetails.setAmountPackage(retoureAmountValue);

		// Changes were made on answerDetails, so they must be pushed into the answer before
		// saving.
		answer.setDetails(answerDetails.getDetails());

		Dao.save(answer);

	}

    private void initAmountPackage() {
        mAmountPackageEdit = (EditText) view.findViewById(R.id.amountPackage);
        if(answerDetails.getAmountPackage()!=null){
        	mAmountPackageEdit.setText(formater.format(answerDetails.getAmountPackage()));
		}
    }

    private void initRetoureKind() {
        mRetoureKindSpinner = (Spinner) view.findViewById(R.id.retoureKind);

		// The kind spinner and its label are hidden when no kind reasons are configured.
		boolean hasKinds = !mArticlelistOptions.getRetoureKindReasonList().isEmpty();
		setRetoureKindVisible(hasKinds);

        if (hasKinds) {
            List<EdiOption> options = EdiOption.load(mArticlelistOptions.getRetoureKindReasonList(),
                    mArticlelistOptions.getRetoureKindCodeList(),
                    mArticlelistOptions.getRetoureKindDateList());

            // A blank first option lets the user leave or reset the selection.
            options.add(0, EdiOption.empty);

            // The overrides read the stored kind from answerDetails and persist a new choice at
            // once, independent of the Close button.
            new SpinnerSelectionHelper<EdiOption>(mRetoureKindSpinner, new EdiOptionAdapter(options)) {

				@Override
				public EdiOption getCurrentValue() {
					return answerDetails.getRetoureKindObj();
				}

				@Override
				public void setCurrentValue(EdiOption value) {
					answerDetails.setRetoureKindObj(value);
					answer.setDetails(answerDetails.getDetails());

					Dao.save(answer);
				}
			};
        }
    }

    private void initRetoureReason() {
        mRetoureReasonSpinner = (Spinner) view.findViewById(R.id.retoureReason);

        // Reasons are shown only when the options ask for one reason per return.
        boolean requested = mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_RETOURE;
        setRetoureReasonVisible(requested);

        if (requested) {
            List<EdiOption> options = EdiOption.load(mArticlelistOptions.getRetoureReasonsList(),
                    mArticlelistOptions.getRetoureCodeList(),
                    mArticlelistOptions.getRetoureDateList());

            options.add(0, EdiOption.empty);

            new SpinnerSelectionHelper<EdiOption>(mRetoureReasonSpinner, new EdiOptionAdapter(options)) {

				@Override
				public EdiOption getCurrentValue() {
					return answerDetails.getRetoureReasonObj();
				}

				@Override
				public void setCurrentValue(EdiOption value) {
					answerDetails.setRetoureReasonObj(value);
					answer.setDetails(answerDetails.getDetails());

					Dao.save(answer);
				}
			};
        }
    }

    /**
     * Label and hint both come from the configured number text; an existing numValue is
     * pre-filled.
     */
    private void initNumber() {
        ((TextView) view.findViewById(R.id.retoureNumberLabel)).setText(mArticlelistOptions.getNumberText() + ":");

    	mNumberEdit = (TextView) view.findViewById(R.id.retoureNumber);
    	mNumberEdit.setHint(mArticlelistOptions.getNumberText());
    	if(answer.getNumValue()!=null){
			mNumberEdit.setText(formater.format(answer.getNumValue()));
		}

    }

    private void setRetoureReasonVisible(final boolean visible) {
        view.findViewById(R.id.retoureReasonLabel).setVisibility(visible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.retoureReason).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRetoureKindVisible(final boolean visible) {
        view.findViewById(R.id.retoureKind).setVisibility(visible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.retoureKindLabel).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshed after every setTrackingNumbers call so the summary matches the saved list.
     */
    private void reloadTrackingNumber() {
        mTrackingNumberTextView.setText(answerDetails.getTrackingNumberText());
    }

    @Override
	public void setTrackingNumbers(final String[] numbers) {
    	answerDetails.setTrackingNumbers(numbers);
		answer.setDetails(answerDetails.getDetails());

		Dao.save(answer);

		reloadTrackingNumber();
	}

    private void showTrackingNumber() {
        // If showing fails with IllegalStateException, the tap does nothing.
        try {
            FeedbackTrackingNumberFragment f = FeedbackTrackingNumberFragment.newInstance(answerDetails.getTrackingNumbers(),
            		mArticlelistOptions);
            // Lets the child dialog cast this fragment to its listener when saving.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), TRACKING_NUMBER_TAG);
        } catch (IllegalStateException e) {
        }
    }

    @Override
	public void onClick(final View v) {
    	if (v.getId() == R.id.trackingNumber) {
    		showTrackingNumber();
    	}
	}

    @Override
	public void onBarcodeReceived(final String data) {
    	// Fills the return-number field with the digits only, so "R-0042" becomes "0042"; nothing
    	// is saved until Close.
    	String tracking = data.replaceAll("[^\\d]", "");
		mNumberEdit.setText(tracking);
	}

	/**
	 * Scanner errors and status updates are ignored.
	 */
	@Override
	public void onScannerException(ScannerException e) {
	}

	@Override
	public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus status, String message) {
	}
}
