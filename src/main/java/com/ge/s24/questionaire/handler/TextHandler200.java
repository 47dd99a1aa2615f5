/*
 * Works like TextHandler but rejects text shorter than MIN_LENGTH characters.
 */
package com.ge.s24.questionaire.handler;

import com.ge.s24.R;

/**
 * Eine Variante des TextHandlers, bei der der Benutzer ein Mindest-Zeichenlaengen ausfuellen muss.
 */
public class TextHandler200 extends TextHandler {

	public static final int MIN_LENGTH = 200;

	public TextHandler200() {
	}

	@Override
	protected String validate() {
		String value = editText.getText().toString();
		String errorMessage = null;

		if (mandatory && "".equals(value)) {
			errorMessage = getActivity().getString(R.string.choose_answer);
		} else if (value.length() < MIN_LENGTH) {
			errorMessage = getActivity().getString(R.string.minimumTextLengthNotReached, "" + MIN_LENGTH);
		} else {
			this.abstractAnswer.setCharValue(value);
		}
		return errorMessage;
	}
}
