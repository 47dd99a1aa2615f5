/*
 * Collects a list of tracking numbers in a dialog, seeded from saved state or arguments, and hands
 * the final array to the target fragment when Save is pressed. onCreateDialog reads the
 * ArticlelistOptions before calling restoreNumbers, because addTrackingNumber checks those options
 * for every seeded number; restoreNumbers also builds the adapter that the list view then binds.
 * Typed numbers (via the add button), scanned barcodes and restored entries all go through
 * addTrackingNumber, which checks format, length and the configured count before appending.
 * Tapping an entry asks for confirmation and then removes it from the shared backing list.
 */
package com.ge.s24.questionaire.serviceday.article.retoure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.ge.s24.util.FocusEditText;
import com.ge.s24.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackTrackingNumberFragment extends DialogFragment implements BluetoothScanner.OnBarcodeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key used both in the arguments and in the saved-state bundle, so restoreNumbers can read
     * either source the same way.
     */
    private static final String TRACKING_NUMBERS = "tracking_numbers";

    private static final String ARTICLELIST_OPTIONS = "articlelist_options";
    /**
     * Single key of each row map; SimpleAdapter maps it onto android.R.id.text1.
     */
    private static final String NUMBER = "number";
    /**
     * Length limit: compared directly in alphanumeric mode and passed to
     * StringUtils.validateNumber in numeric mode.
     */
    private static final int MAX = 30;

    private EditText mNumberEdit;
    private Button mAdd;
    /**
     * Each entry is a one-key map because SimpleAdapter binds map values to views; the adapter
     * holds this same list, so every change must be followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> mTrackingNumbers;
    private SimpleAdapter mAdapter;
    private ArticlelistOptions mArticlelistOptions;

    public static FeedbackTrackingNumberFragment newInstance(final String[] numbers, final ArticlelistOptions options) {
        FeedbackTrackingNumberFragment f = new FeedbackTrackingNumberFragment();
        Bundle args = new Bundle();
        args.putStringArray(TRACKING_NUMBERS, numbers);
        args.putSerializable(ARTICLELIST_OPTIONS, options);
        f.setArguments(args);
        return f;
    }

    /**
     * Saved state wins over arguments, so edits made before a configuration change survive.
     * Entries are re-added through addTrackingNumber, so they are validated again and any beyond
     * the count limit are dropped with a toast; mArticlelistOptions must already be set.
     */
    private void restoreNumbers(final Bundle savedInstanceState) {
        String[] numbers = null;

        Bundle args = getArguments();

        if ((savedInstanceState != null) && savedInstanceState.containsKey(TRACKING_NUMBERS)) {
            numbers = savedInstanceState.getStringArray(TRACKING_NUMBERS);
        } else if ((args != null) && args.containsKey(TRACKING_NUMBERS)) {
            numbers = args.getStringArray(TRACKING_NUMBERS);
        }

        // List and adapter are created before any add, because addTrackingNumber notifies
        // mAdapter.
        mTrackingNumbers = new ArrayList<Map<String, String>>();

        mAdapter = new SimpleAdapter(getActivity(), mTrackingNumbers, android.R.layout.simple_list_item_1,
                new String[] { NUMBER }, new int[] { android.R.id.text1 });

        if (numbers != null) {
            for (String number : numbers) {
                addTrackingNumber(number);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the current list so restoreNumbers prefers it over the original arguments after
        // recreation.
        outState.putStringArray(TRACKING_NUMBERS, getTrackingNumbers());
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.article_feedback_trackingnumber, null);

        mNumberEdit = (EditText) view.findViewById(R.id.feedbackArticleTrackingNumber);
        mNumberEdit.setHint(getString(R.string.tracking_number));

        // Must run before restoreNumbers, which relies on these options through addTrackingNumber.
        mArticlelistOptions = (ArticlelistOptions) getArguments().getSerializable(ARTICLELIST_OPTIONS);

        if (!mArticlelistOptions.getAlphanumericTrackingNumber()) {
            mNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        restoreNumbers(savedInstanceState);

        ListView listView = (ListView) view.findViewById(R.id.trackingNumbers);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        mAdd = (Button) view.findViewById(R.id.add);
        mAdd.setOnClickListener(this);

        builder.setView(view).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String[] numbers = getTrackingNumbers();

                // The caller must set a target fragment that implements
                // FeedbackTrackingNumberListener; otherwise this cast throws.
                FeedbackTrackingNumberListener listener = (FeedbackTrackingNumberListener) getTargetFragment();

                listener.setTrackingNumbers(numbers);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FeedbackTrackingNumberFragment.this.getDialog().cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setTitle(getString(R.string.tracking_number_));

        new FocusEditText(mNumberEdit, true);

        return dialog;
    }

    /**
     * Flattens the row maps in list order; an empty list yields an empty array.
     */
    private String[] getTrackingNumbers() {
        String[] numbers = new String[mTrackingNumbers.size()];

        int i = 0;

        for (Map<String, String> number : mTrackingNumbers) {
            numbers[i++] = number.get(NUMBER);
        }

        return numbers;
    }

    /**
     * Returns true only when the number was appended, which onClick uses to decide whether to
     * clear the field. Numeric mode delegates to validateNumber; alphanumeric mode only rejects
     * lengths over MAX (31 characters fail, 30 pass). With a count limit of 3 and three entries
     * present, a fourth is refused with a toast. The same number may be added more than once.
     */
    private boolean addTrackingNumber(final String number) {
        if (!mArticlelistOptions.getAlphanumericTrackingNumber()) {
            if (!validateNumber(number)) {
                return false;
            }
        }

        if (mArticlelistOptions.getAlphanumericTrackingNumber()) {
            if (number.length() > MAX) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.number_exceeds_max_length, MAX),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (mTrackingNumbers.size() < mArticlelistOptions.getTrackingNumberCount()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(NUMBER, number);

            mTrackingNumbers.add(map);
            mAdapter.notifyDataSetChanged();

            return true;
        } else {
            String text = String.format(getActivity().getString(R.string.tracking_number_count_error),
                    mArticlelistOptions.getTrackingNumberCount());
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    private boolean validateNumber(final String number) {
        return StringUtils.validateNumber(number, MAX, getActivity(), getActivity().getString(R.string.tracking_number));
    }

    /**
     * In numeric mode every non-digit is stripped, so "AB-123 45" becomes "12345"; the add result
     * is ignored.
     */
    @Override
    public void onBarcodeReceived(String barcode) {
        String number = barcode;

        if (!mArticlelistOptions.getAlphanumericTrackingNumber()) {
            number = barcode.replaceAll("[^\\d]", "");
        }

        addTrackingNumber(number);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.add) {
            // The field is cleared only on success, so rejected input stays visible for
            // correction.
            if (addTrackingNumber(mNumberEdit.getText().toString())) {
                mNumberEdit.setText("");
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (parent.getId() == R.id.trackingNumbers) {
            // List.remove compares by equals, and HashMap equality is by content, so when
            // duplicates exist the first equal entry is removed.
            final Map<String, String> data = (Map<String, String>) mAdapter.getItem(position);

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One listener serves both buttons; only the positive button removes.
                    if (which == Dialog.BUTTON_POSITIVE) {
                        mTrackingNumbers.remove(data);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(String.format(
                    getActivity().getString(R.string.remove_save_trackingnumber), data.get(FeedbackTrackingNumberFragment.NUMBER)));

            builder.setPositiveButton(R.string.yes, onClickListener);
            builder.setNegativeButton(R.string.no, onClickListener);
            builder.show();
        }
    }

    /**
     * Scanner errors and status updates are ignored here.
     */
    @Override
    public void onScannerException(ScannerException e) {
    }

    @Override
    public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus status, String data) {
    }

    /**
     * Contract the target fragment implements to receive the saved numbers.
     */
    public interface FeedbackTrackingNumberListener {
        public void setTrackingNumbers(String[] numbers);
    }
}
