/*
 * Collects free text for an answer, either in a single-line field or in a multiline field that
 * fills the layout. The "multiline" and "length" question options are read in onCreate, with
 * defaults false and MAX_LENGTH, and shape the EditText built in addInputView, which is prefilled
 * with the stored text. validate copies the text into the answer unless a mandatory field is
 * empty. As a barcode listener it replaces the field's text with each scanned value.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ge.s24.R;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;

public class TextHandler extends AbstractQuestionHandler implements BluetoothScanner.OnBarcodeListener {

	protected Boolean multiline;
	/**
	 * Maximum number of characters; an option larger than int range would be cut down by the cast
	 * to int below.
	 */
	protected long length;

	protected EditText editText;

	protected static final long MAX_LENGTH = 600;

	public TextHandler() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		multiline = getOption("multiline", false);
		length = getOption("length", MAX_LENGTH);
	}

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout mLayout, Bundle savedInstanceState) {
		editText = new EditText(getActivity());
		editText.setId(R.id.editText);
		editText.setSelectAllOnFocus(true);

		if (multiline) {
			editText.setSingleLine(false);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			editText.setLayoutParams(params);
		} else {
			editText.setSingleLine(true);
		}

		if (abstractAnswer.getCharValue() != null) {
			editText.setText(abstractAnswer.getCharValue());
		}
		// The filter stops typing past the limit, e.g. the 601st character with the default of
		// 600.
		InputFilter[] FilterArray = new InputFilter[] { new InputFilter.LengthFilter((int) length) };
		editText.setFilters(FilterArray);

		setDefaultInputActions(editText, true);

		if (multiline) {
			// Auf Multiline gibt es keine Aktion mehr
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Bedeutet: Ich rede nicht mit dir!
					return false;
				}
			});
		}

		mLayout.addView(editText);
	}

	@Override
	protected String validate() {
		String value = editText.getText().toString();
		String errorMessage = null;

		// On this error the stored char value keeps its old content.
		if (mandatory && "".equals(value)) {
			errorMessage = getActivity().getString(R.string.choose_answer);
		} else {
			this.abstractAnswer.setCharValue(value);
		}
		return errorMessage;
	}

	/**
	 * A scan overwrites whatever was typed.
	 */
	public void onBarcodeReceived(String result) {
		editText.setText(result);
	}

	/**
	 * Scanner errors and status updates are ignored by this handler.
	 */
	public void onScannerException(ScannerException ex) {
	}

	public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus status, String message) {
	}
}
