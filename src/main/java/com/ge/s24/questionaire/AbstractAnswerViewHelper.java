/*
 * Builds the Android views that show stored questionnaire answers. These are a scrollable vertical
 * container, headings, separators and, for each answer, a category label, the question text and
 * either the answer text or a scaled picture. getView picks the kind of view from the answer's
 * type string. When details are enabled, article and questionnaire-type answers get one click
 * listener that starts a detail activity for the answer id. Picture files are found under a root
 * directory by base folder, the serviceday's plan month and the serviceday id, read through the
 * Dao.
 */
package com.ge.s24.questionaire;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ge.s24.R;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.feedback.AnswerArticleListActivity;
import com.ge.s24.questionaire.article.view.ArticleQuestionaireViewActivity;
import com.ge.s24.questionaire.handler.BoolHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.placement.view.PlacementQuestionaireViewActivity;
import com.ge.s24.util.Directory;
import com.mc.framework.db.Dao;
import com.mc.framework.util.Density;
import com.mc.framework.util.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AbstractAnswerViewHelper {

	/**
	 * One flat answer row. type must be non-null because getView calls equals on it, and
	 * serviceday_id together with id locates the answer's picture file.
	 */
	public static final class Answer {
		public long id;
		public String answer;
		public String category;
		public String question;
		public String type;
		public long serviceday_id;
	}

	Context context;
	/**
	 * When true, text answers of the article, article_questionaire or placing_questionaire types
	 * become clickable and get a details button.
	 */
	boolean withDetails;

	public AbstractAnswerViewHelper(Context context, boolean withDetails) {
		this.context = context;
		this.withDetails = withDetails;
	}

	/**
	 * Returns a ScrollView whose single direct child is a vertical LinearLayout. Callers add rows
	 * to that child, because a ScrollView hosts only one direct child.
	 */
	public ScrollView createScrollableList() {
		ScrollView sv = new ScrollView(context);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		sv.setLayoutParams(layoutParams);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(layoutParams);
		sv.addView(ll);

		return sv;

	}

	/**
	 * Builds on createTextView, so the heading is full width, and adds 20dip centered text, bold
	 * only on request.
	 */
	public TextView createHeading(String text, boolean bold) {
		TextView tvheading = createTextView(text);
		if (bold) {
			tvheading.setTypeface(null, Typeface.BOLD);
		}
		tvheading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tvheading.setGravity(Gravity.CENTER);
		return tvheading;
	}

	public TextView createTextView(String text) {
		TextView tvheading = new TextView(context);
		tvheading.setText(text);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvheading.setLayoutParams(layoutParams);
		return tvheading;

	}

	/**
	 * A 1dp grey line with a 10dp margin on all four sides.
	 */
	public View createSeperatorView() {
		View view = new View(context);
		view.setBackgroundColor(Color.parseColor("#aaaaaa"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Density.dpToPx(1));

		layoutParams.setMargins(Density.dpToPx(10), Density.dpToPx(10),
				Density.dpToPx(10), Density.dpToPx(10));

		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Views come back in display order: category only when it is non-null, then the question, then
	 * the picture or the answer text, then at most one details button. Picture and signature
	 * answers never get details.
	 */
	public List<View> getView(final Answer answer) {

		ArrayList<View> views = new ArrayList<View>();

		if (answer.category != null) {
			views.add(createCategoryView(answer));
		}

		TextView questionView = createQuestionView(answer);
		views.add(questionView);

		if (answer.type.equals(QuestionType.picture.name())
				|| answer.type.equals(QuestionType.signature.name())) {

			View view = createImageView(answer);
			views.add(view);
		} else {
			TextView answerView = createAnswerView(answer);
			views.add(answerView);
			if (withDetails) {
				addDetailsQuestions(answer, views, questionView, answerView);
			}
		}
		return views;
	}

	private void addDetailsQuestions(final Answer answer,
			ArrayList<View> views, TextView questionView, TextView answerView) {
		// The three checks are independent, but enum constant names are distinct, so at most one
		// matches and at most one button is added.
		if (answer.type.equals(QuestionType.article.name())) {
			// The same listener instance goes to the question, the answer and the button, so a tap
			// on any of them opens the same activity.
			OpenArticleListListener listener = new OpenArticleListListener(context, answer);
			answerView.setOnClickListener(listener);
			questionView.setOnClickListener(listener);
			views.add(createDetailsButton(listener));
		}

		if (answer.type.equals(QuestionType.article_questionaire.name())) {
			OpenArticleQuestionaireListener listener = new OpenArticleQuestionaireListener(context, answer);
			answerView.setOnClickListener(listener);
			questionView.setOnClickListener(listener);
			views.add(createDetailsButton(listener));
		}

		if (answer.type.equals(QuestionType.placing_questionaire.name())) {
			OpenPlacementQuestionaireListener listener = new OpenPlacementQuestionaireListener(context, answer);
			answerView.setOnClickListener(listener);
			questionView.setOnClickListener(listener);
			views.add(createDetailsButton(listener));
		}
	}

	private Button createDetailsButton(View.OnClickListener showButtonListener) {
		Button showDetailsButton = new Button(context);
		showDetailsButton.setText(R.string.show_details);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		showDetailsButton.setLayoutParams(layoutParams);
		showDetailsButton.setOnClickListener(showButtonListener);
		return showDetailsButton;
	}

	private TextView createAnswerView(Answer answer) {
		TextView answerView;
		String key = answer.answer;
		// Bool answers show a localized label instead of the stored key. Only a key exactly equal
		// to the Ja constant's name shows yes; any other value, including null, shows no.
		if (answer.type.equals(QuestionType.bool.name())) {
			if (BoolHandler.BoolAnswer.Ja.name().equals(key)) {
				key = context.getString(R.string.yes);
			} else {
				key = context.getString(R.string.no);
			}
		}
		answerView = createTextView(key);

		// Adjusts the params object that createTextView set, in place, indenting the answer 10dp
		// on the left and 5dp on the right.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) answerView
				.getLayoutParams();
		layoutParams.setMargins(Density.dpToPx(10), Density.dpToPx(0),
				Density.dpToPx(5), Density.dpToPx(0));
		return answerView;
	}

	private TextView createQuestionView(Answer answer) {

		TextView questionView = new TextView(context, null,
				android.R.attr.textAppearanceMedium);

		questionView.setText(answer.question);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is 1dp when a category view sits directly above the question, and 10dp
		// otherwise to separate it from the previous answer.
		layoutParams.setMargins(Density.dpToPx(5),//
				Density.dpToPx(answer.category != null ? 1 : 10), //
				Density.dpToPx(5), Density.dpToPx(0));
		questionView.setLayoutParams(layoutParams);
		return questionView;
	}

	private View createImageView(Answer answer) {
		View vAnswer;
		File image = AbstractAnswerViewHelper.getAnswerPicture(
				answer.serviceday_id, answer.id);
		// If no file exists, a no_picture text with the same margins as an answer text takes its
		// place. Otherwise the bitmap is loaded scaled to 200dp bounds.
		if (image.exists()) {
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(ImageUtil.loadScaledBitmapFromFile(image,
					Density.dpToPx(200), Density.dpToPx(200)));
			vAnswer = iv;
		} else {
			TextView notAvailable = new TextView(context);
			notAvailable.setText(R.string.no_picture);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(Density.dpToPx(10), Density.dpToPx(0),
					Density.dpToPx(5), Density.dpToPx(0));
			notAvailable.setLayoutParams(layoutParams);
			vAnswer = notAvailable;
		}
		return vAnswer;
	}

	private TextView createCategoryView(Answer answer) {

		TextView categoryView = new TextView(context, null,
				android.R.attr.textAppearanceMedium);
		categoryView.setText(answer.category);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(Density.dpToPx(5), Density.dpToPx(10),
				Density.dpToPx(5), Density.dpToPx(0));
		categoryView.setLayoutParams(layoutParams);
		return categoryView;
	}

	/**
	 * Uses the default base folder "answer-pictures".
	 */
	public static File getAnswerPicture(long serviceday_id, long id) {
		return getAnswerPicture("answer-pictures", serviceday_id, id);
	}

	/**
	 * get the picture-file (does not need to exist)
	 */
	public static File getAnswerPicture(String baseDir, long serviceday_id,
			long id) {
		// Creates the folder tree when it is missing, so even a lookup for a picture that was
		// never taken leaves directories behind.
		File pictureFolder = getPicturesFolder(baseDir, serviceday_id);
		if (!pictureFolder.exists()) {
			pictureFolder.mkdirs();
		}
		// The file name is the answer id plus .jpg, for example id 42 gives "42.jpg".
		return new File(pictureFolder, id + ".jpg");
	}

	/**
	 * Resolves root/folder/yyyy-MM/servicedayId, for example "answer-pictures/<plan month as
	 * yyyy-MM>/7" for serviceday 7. The Dao reads the serviceday on every call.
	 */
	public static File getPicturesFolder(String folder, long serviceday_id) {
		// A fixed locale keeps the folder name from depending on the device's locale settings.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM",
				Locale.GERMANY);
		Serviceday serviceday = Dao.read(serviceday_id, Serviceday.class);

		File result = new File(Directory.getRoot(), folder + File.separator
				+ dateFormat.format(serviceday.getPlanDate()) + File.separator
				+ serviceday.getId());
		return result;
	}

	/**
	 * Opens the article list for an answer. The listener holds only the lightweight row and loads
	 * the full domain Answer at click time.
	 */
	public static class OpenArticleListListener implements View.OnClickListener {

		Context ctx;
		Answer answer;

		public OpenArticleListListener(Context ctx, Answer answer) {
			this.ctx = ctx;
			this.answer = answer;

		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(ctx, AnswerArticleListActivity.class);
			// Reads the current domain record by id and passes it as the "answer" extra, which
			// this putExtra overload requires to be serializable or parcelable.
			i.putExtra("answer", Dao.read(answer.id, com.ge.s24.domain.Answer.class));
			ctx.startActivity(i);
		}
	}

	public static class OpenArticleQuestionaireListener implements View.OnClickListener {

		Context ctx;
		Answer answer;

		public OpenArticleQuestionaireListener(Context ctx, Answer answer) {
			this.ctx = ctx;
			this.answer = answer;

		}

		@Override
		public void onClick(View v) {
			// The target activity builds its own intent from the answer id alone, and the stored
			// context only starts it.
			Intent i = ArticleQuestionaireViewActivity
					.createIntent(answer.id);
			ctx.startActivity(i);
		}
	}

	public static class OpenPlacementQuestionaireListener implements View.OnClickListener {

		Context ctx;
		Answer answer;

		public OpenPlacementQuestionaireListener(Context ctx, Answer answer) {
			this.ctx = ctx;
			this.answer = answer;

		}

		@Override
		public void onClick(View v) {
			// Works the same way as the article questionnaire listener, but opens the placement
			// questionnaire view for this answer id.
			Intent i = PlacementQuestionaireViewActivity.createIntent(answer.id);
			ctx.startActivity(i);
		}
	}
}
