/*
 * A dialog for editing an Answer's disposition: a number, a delivery date and an optional "no
 * dispo" reason. onCreate takes the answer and its details from the target fragment, which must
 * implement ArticleHandlerFacade, and loads the article list options. onCreateDialog inflates the
 * layout, sets up the three sections from those options and replaces the Close button's handler so
 * the dialog stays open while validate fails. On success, save writes the date and the number. A
 * change of reason in the spinner is saved as soon as it happens, separately from Close. Scanned
 * barcodes are reduced to their digits and placed in the number field.
 */
package com.ge.s24.questionaire.serviceday.article.dispo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.questionaire.serviceday.article.AnswerDetails;
import com.ge.s24.questionaire.serviceday.article.ArticleHandlerFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFacade;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.ge.s24.util.DayOfWeek;
import com.ge.s24.util.SpinnerSelectionHelper;
import com.ge.s24.util.StringUtils;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;
import com.mc.framework.widgets.DatePickerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DispoOptionInputFragment extends DialogFragment implements View.OnClickListener, BluetoothScanner.OnBarcodeListener {

    /**
     * The "#" pattern prints a double with no fraction digits, so 12345.0 is shown as "12345".
     */
    DecimalFormat formater = new DecimalFormat("#");

    private SimpleDateFormat dateFormat;
    private DatePickerView mDeliveryDateView;
    private Spinner mDispoNoReasonSpinner;
    /**
     * The maximum digit count passed to StringUtils.validateNumber.
     */
    private static final int MAX_NUMBER = 13;
    private TextView mNumberEdit;
    private ImageView mAsapDateView;
    private ArticleSearchFacade mArticleSearchFacade;
    private ArticlelistOptions mArticlelistOptions;
    private Answer answer;
    private View view;

    /**
     * The details come from the target fragment; the reason spinner edits them and serializes them
     * into the answer.
     */
    private AnswerDetails answerDetails;

    /**
     * There are no arguments: all state comes from the target fragment, so setTargetFragment must
     * be called before onCreate runs.
     */
    public static DispoOptionInputFragment newInstance() {
        DispoOptionInputFragment fragment = new DispoOptionInputFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Used only to format the earliest delivery date in the error toast.
        dateFormat = new SimpleDateFormat(getActivity().getString(R.string.date_format), Locale.GERMANY);
        // The cast throws if the target fragment does not implement ArticleHandlerFacade.
        answer = ((ArticleHandlerFacade)getTargetFragment()).getAnswer();
        answerDetails = ((ArticleHandlerFacade)getTargetFragment()).getAnswerDetails();

        // The facade and its options are built once here and shared by the init methods and by
        // validate.
        mArticleSearchFacade = new ArticleSearchFacade(answer);
        mArticlelistOptions = mArticleSearchFacade.getArticleListOptions();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate with an AppCompat light theme
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light);
        // Inflating through the themed wrapper gives the dialog's views the AppCompat light theme.
        LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);

        // Inject Dialog Contentview
        view = inflater.inflate(R.layout.dispo_option_input, null);

        // Each init method looks up views in the inflated view field, so they must run after the
        // inflate.
        initNumber();
        initDeliveryDate();
        initDispoNoReason();

        // The null listener is a placeholder; the real handler is attached in onShow.
        builder.setView(view)
                .setPositiveButton(R.string.close, null);

        final AlertDialog dialog = builder.create();
        dialog.setTitle(getString(R.string.disposition));

        // The positive button exists only once the dialog is shown. Setting its own click listener
        // replaces AlertDialog's automatic dismiss, so the dialog closes only after validation
        // passes.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogIface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save runs only when validation passes, and the dialog is dismissed only
                        // after saving.
                        if (validate()) {
                            save();

                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    private boolean validate() {
        String numberString = mNumberEdit.getText().toString();

        // An empty number is allowed; only entered text is checked against the digit rules.
        if (StringUtils.hasText(numberString) && !validateNumber(numberString, MAX_NUMBER)) {
            return false;
        }

        // Without a date, all date rules are skipped.
        if (mDeliveryDateView.getDate() != null) {
            // The time is cut off so that dates are compared as calendar days.
            DateTime DeliveryDate = new DateTime(mDeliveryDateView.getDate()).truncateTime();

            // The earliest allowed date is computed from the same options used to build the
            // dialog.
            Date earliestDeliveryDate = new ArticleSearchFacade(answer).getEarlistDeliveryDate(mArticlelistOptions);
            Date asapDate = mArticlelistOptions.getAsapDate();

            // a delivery date on a weekend is only allowed if it is the asap date
            if (asapDate != null) {
                // The asap date is exempt from the weekend rule: with an asap date on a Saturday,
                // that Saturday is accepted while any other Saturday is rejected.
                if (!DeliveryDate.equals(new DateTime(asapDate).truncateTime())) {
                    // check: day is saturday or sunday
                    if (checkIsWeekend(DeliveryDate)) {
                        return false;
                    }
                }
            } else if (checkIsWeekend(DeliveryDate)) {
                return false;
            }

            // A date before the earliest allowed one is rejected unless it equals the asap date;
            // that check compares exact Date values against the truncated delivery date.
            if ((DeliveryDate.getDate().before(earliestDeliveryDate) && (asapDate == null || !asapDate.equals(DeliveryDate.getDate())))) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.delivery_date_at_least_x, dateFormat.format(earliestDeliveryDate)), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    private boolean checkIsWeekend(DateTime DeliveryDate) {
        // Shows its own toast when it returns true, so callers only need to return false.
        if (DeliveryDate.getDayOfWeek().calendarUnit == DayOfWeek.Sat.getCalendarUnit() ||
                DeliveryDate.getDayOfWeek().calendarUnit == DayOfWeek.Sun.getCalendarUnit()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.msgDeliveryDateIsOnWeekend), Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    protected void save() {
        Date deliveryDate = mDeliveryDateView.getDate();
        // The date is stored without its time of day, and a cleared picker stores null.
        Date datePart = deliveryDate == null ? null : new DateTime(deliveryDate).truncateTime().getDate();
        answer.setTimestampValue(datePart);

        Double number = null;
        String numberString = mNumberEdit.getText().toString();

        if (!numberString.isEmpty()) {
            // The number is stored as a double; an empty field stores null and clears any earlier
            // value.
            number = Double.parseDouble(numberString);
        }

        answer.setNumValue(number);
        // A single save persists both the date and the number.
        Dao.save(answer);
    }

    private void initDispoNoReason() {
         mDispoNoReasonSpinner = (Spinner) view.findViewById(R.id.dispoNoReason);

        // The reason row appears only when reasons are configured and the facade reports zero
        // articles; otherwise both the label and the spinner are hidden.
        if (mArticlelistOptions.getDispoNoReasonsList().size() <= 0 || mArticleSearchFacade.getArticleCount() != 0) {
            //hide objects related to dispo no reason
            view.findViewById(R.id.dispoNoReasonLabelRow).setVisibility(View.GONE);
            view.findViewById(R.id.dispoNoReasonRow).setVisibility(View.GONE);
        } else {
            List<DispoNoReason> dispoNoReasons = DispoNoReason.load(mArticlelistOptions);
            // An empty entry at position 0 lets the user choose no reason; because equals compares
            // all fields, it matches a stored reason whose three fields are "".
            dispoNoReasons.add(0, DispoNoReason.empty);

            // The helper reads the current value to set the initial selection and calls
            // setCurrentValue when the selection changes.
            new SpinnerSelectionHelper<DispoNoReason>(mDispoNoReasonSpinner, new DispoNoReasonAdapter(dispoNoReasons)) {
                @Override
                public DispoNoReason getCurrentValue() {
                    return answerDetails.getDispoNoReasonObj();
                }

                @Override
                public void setCurrentValue(DispoNoReason reason) {
                    answerDetails.setDispoNoReasonObj(reason);
                    // The reason is written into the serialized details first, and the char value
                    // is then set as a copy.
                    answer.setDetails(answerDetails.getDetails());

                    //set char value as well - so filter can handle it
                    answer.setCharValue(answerDetails.getDispoNoReason());

                    // The reason is saved right away, independent of the Close button and of
                    // validation.
                    Dao.save(answer);
                }
            };
        }
    }

    private void initDeliveryDate() {
        mAsapDateView = (ImageView) view.findViewById(R.id.asapDate);
        mDeliveryDateView = (DatePickerView) view.findViewById(R.id.deliveryDate);
        mDeliveryDateView.setDateFormat("dd.mm.yyyy");
        View title = view.findViewById(R.id.deliveryDateLabel);

        // control visibility of delivery date
        if (mArticlelistOptions.requestDate()) {
            mDeliveryDateView.setVisibility(View.VISIBLE);

            // the title for the delivery date is displayed, if list option for delivery date is set
            title.setVisibility(View.VISIBLE);

            // Prefills any stored date; otherwise the picker starts empty.
            if (answer.getTimestampValue() != null) {
                mDeliveryDateView.setDate(answer.getTimestampValue());
            }
        } else {
            mDeliveryDateView.setVisibility(View.GONE);
            // the title doesn't displayed, if list option for delivery date is not set
            title.setVisibility(View.GONE);
        }

        // the asap button is displayed, if we get an asap date and the displaying of the delivery date is allowed
        if (mArticlelistOptions.getAsapDate() != null && mArticlelistOptions.requestDate()) {
            mAsapDateView.setOnClickListener(this);

            mAsapDateView.setVisibility(View.VISIBLE);
        } else {
            mAsapDateView.setVisibility(View.GONE);
        }
    }

    private void initNumber() {
        TextView dispoNumberLabel = (TextView) view.findViewById(R.id.dispoNumberLabel);
        // The same options text is used as the label, with a colon, and as the hint.
        dispoNumberLabel.setText(mArticlelistOptions.getNumberText() + ":");

        mNumberEdit = (TextView) view.findViewById(R.id.dispoNumber);
        mNumberEdit.setHint(mArticlelistOptions.getNumberText());

        if (answer.getNumValue() != null) {
            // Stored numbers are shown without decimals.
            mNumberEdit.setText(formater.format(answer.getNumValue()));
        }
    }

    private boolean validateNumber(String value, int max) {
        // Delegates to StringUtils.validateNumber with the activity and the dispo_no string.
        return StringUtils.validateNumber(value, max, getActivity(), getActivity().getString(R.string.dispo_no));
    }

    private void enterAsapDate() {
        // Fills the picker with the asap date, which validate exempts from both the weekend rule
        // and the earliest-date rule.
        mDeliveryDateView.setDate(mArticlelistOptions.getAsapDate());

        // display information
        Toast.makeText(getActivity(), R.string.asapDateSet, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Only the asap image registers this fragment as its click listener.
        switch(v.getId()) {
            case R.id.asapDate:
                enterAsapDate();
                break;
        }
    }

    @Override
    public void onBarcodeReceived(String code) {
        // Removes every non-digit, so "AB-123 45" becomes "12345".
        mNumberEdit.setText(code.replaceAll("[^\\d]", ""));
    }

    @Override
    public void onScannerException(ScannerException exception) {

    }

    @Override
    public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus newStatus, String message) {

    }
}
