/*
 * Captures a signature in a drawing view and stores it as an image file for the answer. The file
 * path comes from the service day id and the answer id and is worked out once in onCreate, and an
 * existing file is loaded back into the view. validate marks the answer as signed, writes the
 * image and copies it to the synch folder. In a FeedbackQuestionaireActivity a menu entry clears
 * the signature, and that entry is removed again after a successful save.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ge.s24.R;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.util.MenuView;
import com.ge.s24.util.SignatureView;
import com.mc.framework.file.FileHelper;
import com.mc.framework.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;

/**
 * fragt und speichert eine Unterschrift (einen User-Vollzug).<br />
 * übernimmt die Unterschrift in den Synchroordner.
 */
public class SignatureHandler extends AbstractQuestionHandler {
	SignatureView signatureView;

	private File answerFile;

	private MenuView.MenuEntry entry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// abstractAnswer must already be set here, since the path is built from its id.
		answerFile = getAnswerPicture();
	}

	@Override
	public boolean save(boolean initialCall) {
		boolean saved = super.save(initialCall); // Macht den Answer fertig.
		// The entry exists only for feedback activities, the same check that adds it in
		// addInputView.
		if (saved && getActivity() instanceof FeedbackQuestionaireActivity) {
			((AbstractQuestionaireActivity)getActivity()).menuView.remove(entry);
		}
		return saved;
	}

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout mLayout, Bundle savedInstanceState) {
		signatureView = new SignatureView(getActivity(), null);
		signatureView.setId(242309);
		signatureView.setShowTimestamp(true);
		mLayout.addView(signatureView);

		// Re-entering the step shows the signature saved before.
		if (answerFile.exists()) {
			signatureView.loadImage(answerFile);
		}
		
		if (getActivity() instanceof FeedbackQuestionaireActivity) {
			entry = ((AbstractQuestionaireActivity)getActivity()).menuView.add(R.drawable.ic_cancel, getString(R.string.delete_signature), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signatureView.clear();
				}
			});
		}
	}

	@Override
	protected String validate() {
		if (mandatory) {
			// A mandatory question fails while the view is missing or empty, before any file is
			// written.
			if (signatureView == null || signatureView.isEmpty()) {
				return getActivity().getString(R.string.please_aquire_signature);
			}
		}

		if (signatureView == null || signatureView.isEmpty()) {
			abstractAnswer.setCharValue(null);
			abstractAnswer.setNumValue(null);
		} else {
			// A present signature is recorded as text "Ja" and number 1.0, and the image file
			// holds the actual drawing.
			abstractAnswer.setCharValue("Ja");
			abstractAnswer.setNumValue(1.0);

			// Creates the folder on first use so saveImage has a place to write.
			if (!answerFile.getParentFile().exists()) {
				answerFile.getParentFile().mkdirs();
			}
			signatureView.saveImage(answerFile);

			try {
				FileHelper.copyFile(answerFile, getAnswerSynchPicture());
			} catch (IOException ex) {
				ExceptionHandler.writeErrorFile(ex);
			}
		}

		return null;
	}

	public File getAnswerPicture() {
		return AbstractAnswerViewHelper.getAnswerPicture(getQuestionaireActivity().getServiceday().getId(), abstractAnswer.getId());
	}

	/**
	 * Same file name as getAnswerPicture but under the "answer-pictures-synch" folder.
	 */
	public File getAnswerSynchPicture() {
		return AbstractAnswerViewHelper.getAnswerPicture("answer-pictures-synch", getQuestionaireActivity().getServiceday().getId(), abstractAnswer.getId());
	}
}
