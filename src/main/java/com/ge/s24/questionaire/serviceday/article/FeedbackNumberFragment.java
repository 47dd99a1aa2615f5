/*
 * A dialog for entering a number of at most 13 digits. newInstance packs a start number, a title
 * and a mandatory flag into the arguments, and three private getters read them back, with defaults
 * when they are missing. onCreateDialog fills the input field from those values. The Save button
 * checks the text and, if it passes, hands a Long (or null when the field is empty) to the target
 * fragment, which must implement FeedbackNumberListener. Codes from the Bluetooth scanner
 * overwrite the field's text; scanner errors and status changes are ignored.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.ge.s24.util.FocusEditText;

public class FeedbackNumberFragment extends DialogFragment implements BluetoothScanner.OnBarcodeListener {
    private static final String FEEDBACK_NUMBER = "feedback_number";
    private static final String NUMBER_TITLE = "NUMBER_TITLE";
    private static final String NUMBER_MANDATORY = "NUMBER_MANDATORY";
    /**
     * One limit serves two purposes: it caps the length of the input filter and is the number
     * shown in the too-long message.
     */
    private static final int MAX = 13;

    private EditText mNumberEdit;

    public interface FeedbackNumberListener {
        /**
         * Receives null when the field was left empty and the number is optional.
         */
        public void setNumber(Long number);
    }

    public static FeedbackNumberFragment newInstance(double serialnumber, String title, boolean mandatory) {
        FeedbackNumberFragment fragment = new FeedbackNumberFragment();
        Bundle args = new Bundle();
        // The cast drops any fractional part, so 12.9 is stored as 12.
        args.putLong(FEEDBACK_NUMBER, (long) serialnumber);
        args.putString(NUMBER_TITLE, title);
        args.putBoolean(NUMBER_MANDATORY, mandatory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns 0 when there are no arguments, and 0 is treated as no number, so a real value of 0
     * is never prefilled.
     */
    private long getSavedNumber() {
        if (getArguments() != null && getArguments().containsKey(FEEDBACK_NUMBER)) {
            return getArguments().getLong(FEEDBACK_NUMBER);
        }
        return 0;
    }

    private String getTitle() {
        if (getArguments() != null && getArguments().containsKey(NUMBER_TITLE)) {
            return getArguments().getString(NUMBER_TITLE);
        }

        // Fallback title, used both as the hint and, with a colon, as the dialog title.
        return "Nr.";
    }

    private boolean getMandatory() {
        if (getArguments() != null && getArguments().containsKey(NUMBER_MANDATORY)) {
            return getArguments().getBoolean(NUMBER_MANDATORY);
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog

        View contentView = inflater.inflate(R.layout.article_feedback_number, null);

        mNumberEdit = (EditText) contentView.findViewById(R.id.feedbackArticleNumber);
        mNumberEdit.setHint(getTitle());
        mNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX)});

        // A stored 0 leaves the field empty so the hint shows, while 4711 is shown as "4711".
        if (getSavedNumber() != 0) {
            mNumberEdit.setText(String.valueOf(getSavedNumber()));
        }

        builder
                .setView(contentView)
                // Add action buttons
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is read only when the button is pressed, so a scanned code that
                        // replaced the typed text is what gets saved.
                        String numberString = mNumberEdit.getText().toString();
                        // If validation fails, only the toast is shown and the target fragment is
                        // not called.
                        if (validateNumber(numberString)) {
                            // Only digit strings of at most 13 characters get here, and the
                            // largest of these, 9999999999999, fits easily in a long.
                            Long finalNumber = numberString.isEmpty() ? null : Long.parseLong(numberString);
                            ((FeedbackNumberListener) getTargetFragment()).setNumber(finalNumber);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling reports nothing to the target fragment.
                        FeedbackNumberFragment.this.getDialog().cancel();
                    }
                });
        AlertDialog d = builder.create();

        d.setTitle(getTitle() + ":");

        new FocusEditText(mNumberEdit, true);

        return d;
    }

    private boolean validateNumber(String value) {

        // The checks run when the number is mandatory or when text was entered; an optional empty
        // field passes straight through and becomes null.
        if ((getMandatory() || (value != null && !value.isEmpty()))) {
            // Requires one or more digits, so signs, spaces and decimals are rejected, and an
            // empty mandatory field fails here as well.
            if (!value.matches("\\d+")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.please_enter_valid_number, getTitle()), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (value.length() > MAX) {
                String message = getString(R.string.number_exceeds_max_length, MAX);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBarcodeReceived(String code) {
        // The scanned code is inserted unchanged, so a code with letters is rejected only when
        // Save is pressed.
        mNumberEdit.setText(code);
    }

    @Override
    public void onScannerException(ScannerException exception) {

    }

    @Override
    public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus newStatus, String message) {

    }
}
