/*
 * Yes/no handler variant that declares its own answer enum pairing Ja and Nein with confirm and
 * decline strings.
 */
package com.ge.s24.questionaire.handler;

import com.ge.s24.R;

public class ConfirmBoolHandler extends BoolHandler {

	public static enum BoolAnswer {
		Ja(R.string.confirm),
		Nein(R.string.decline);

		int translationKey;

		private BoolAnswer(
			final int translationKey) {
			this.translationKey = translationKey;
		}

		public int getTranslationKey() {
			return translationKey;
		}
	}
}
