/*
 * Provides the shared navigation for one questionnaire step shown as a fragment inside a
 * QuestionaireActivity. Each step adds Back and Next items to the options menu and routes their
 * clicks to goBack and goNext. goNext saves through the subclass and then either pops the answer
 * stack, finishes the activity, or replaces the container with the next step. The activity's
 * answer stack holds BackEntry records that let goBack rebuild earlier steps. A sortOrder argument
 * passed from step to step rises by one for each step that produces an answer.
 */
package com.ge.s24.questionaire.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.ge.s24.R;
import com.ge.s24.questionaire.QuestionaireActivity;
import com.mc.framework.util.Compare;

/**
 * Subclasses need a public no-arg constructor, because openBackEntry recreates them through
 * Class.newInstance.
 */
public abstract class QuestionaireStep extends Fragment {
	protected int sortOrder;
	protected boolean nextIsBack;
	protected MenuItem backButton;
	protected MenuItem nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			// Writing the default back into the arguments means a BackEntry built from them later
			// carries an explicit sortOrder.
			if (!getArguments().containsKey("sortOrder")) {
				getArguments().putInt("sortOrder", 0);
			}
			sortOrder = getArguments().getInt("sortOrder", 0);
			nextIsBack = getArguments().getBoolean("nextIsBack", false);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both items use item id 0, so onOptionsItemSelected tells them apart by object reference,
		// not by id.
		backButton = menu.add(0, 0, 0, R.string.back);
		backButton.setIcon(R.drawable.ic_action_navigation_previous_item);
		backButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		// With nothing on the answer stack, goBack closes the questionnaire, so the label says
		// close.
		if (getQuestionaireActivity().getAnswerStack().size() == 0) {
			backButton.setTitle(R.string.close);
		}

		// Order 100 places Next after Back, which uses order 0.
		nextButton = menu.add(0, 0, 100, R.string.next);
		nextButton.setIcon(R.drawable.ic_action_navigation_next_item);
		nextButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (nextIsBack) {
			nextButton.setTitle(R.string.ok);
		}
	}

	/**
	 * Shows the previous QuestionaireStep.<br />
	 * If there are more back navigation elements, it will call the openBackEntry()-Method,
	 * otherwise the questionaire is closed.
	 */
	public void goBack() {
		if (getQuestionaireActivity().getAnswerStack().isEmpty()) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getQuestionaireActivity().finishQuestionaire();
		} else {
			// Pops the newest entry, so repeated back presses unwind the steps in reverse order.
			BackEntry backEntry = getQuestionaireActivity().getAnswerStack().remove(getQuestionaireActivity().getAnswerStack().size() - 1);
			openBackEntry(backEntry);
		}
	}

	protected void openBackEntry(BackEntry backEntry) {
		// Lets the current step undo its own state before the previous step replaces it.
		back();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends QuestionaireStep> handlerClass = (Class<? extends QuestionaireStep>) backEntry.getHandlerClass();
			QuestionaireStep stepHandler = (QuestionaireStep) handlerClass.newInstance();
			stepHandler.setArguments(backEntry.getFragmentArgs());
			// False keeps the restored step from pushing a new entry, which would undo the pop in
			// goBack.
			showQuestionStep(stepHandler, false);
		} catch (Exception ex) {
			// Any reflection failure, such as a missing no-arg constructor, is rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}

	public abstract QuestionaireStep getNextStep();

	protected void showQuestionStep(QuestionaireStep handler, boolean addBackEntry) {
		if (addBackEntry) {
			getQuestionaireActivity().getAnswerStack().add(new BackEntry(this.getClass(), getArguments(), getAnswerId()));
		}
		// An existing sortOrder in the new step's arguments is kept; otherwise it is derived from
		// this step, e.g. 3 becomes 4 when producesAnAnswer is true and stays 3 when it is false.
		Bundle args = Compare.nvl(handler.getArguments(), new Bundle());
		if (!args.containsKey("sortOrder")) {
			int newSortOrder = getSortOrder();
			args.putInt("sortOrder", producesAnAnswer() ? (newSortOrder + 1) : newSortOrder);
		}
		handler.setArguments(args);
		// commitAllowingStateLoss lets the swap go through even after the activity state has been
		// saved.
		getFragmentManager().beginTransaction().replace(R.id.container, handler).commitAllowingStateLoss();
	}

	public abstract long getAnswerId();

	public abstract void back();

	public abstract boolean save(boolean initialCall);

	public abstract boolean producesAnAnswer();

	public void goNext() {
		// A false result from save leaves the current step on screen unchanged.
		if (save(true)) {
			if (nextIsBack) {
				goBack();
			} else {
				QuestionaireStep stepHandler = getNextStep();

				if (stepHandler == null) {
					// The next button's current title picks between the two finish calls.
					if (nextButton.getTitle().equals(getString(R.string.finish))) {
						getActivity().setResult(Activity.RESULT_OK);
						getQuestionaireActivity().finishQuestionaire(true);
					} else {
						getActivity().setResult(Activity.RESULT_OK);
						getQuestionaireActivity().finishQuestionaire();
					}
				} else {
					showQuestionStep(stepHandler, appearsOnBack());
				}
			}
		}
	}

	public void goNext(String barcode) {
		if (save(true)) {
			if (nextIsBack) {
				goBack();
			} else {
				QuestionaireStep stepHandler = getNextStep();

				// With no next step, the barcode goes back to the caller both in the result
				// intent's "message" extra and to finishQuestionaire.
				if (stepHandler == null) {
					Intent intent = new Intent();
					intent.putExtra("message", barcode);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getQuestionaireActivity().finishQuestionaire(barcode);
				} else {
					showQuestionStep(stepHandler, appearsOnBack());
				}
			}
		}
	}

	public abstract boolean appearsOnBack();

	public QuestionaireActivity getQuestionaireActivity() {
		return (QuestionaireActivity) getActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == backButton) {
			goBack();
			return true;
		}
		if (item == nextButton) {
			goNext();
			return true;
		}
		return false;
	}

	public int getSortOrder() {
		return sortOrder;
	}
}
