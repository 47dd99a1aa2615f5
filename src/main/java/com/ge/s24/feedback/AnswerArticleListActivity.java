/*
 * Shows a read-only summary of one article-list answer passed in the launching intent: the
 * question text, optional header rows and the list of articles. onCreate loads the question and
 * derives the list type, options and parsed details from the answer through ArticleSearchFacade
 * and AnswerDetails. Each init method then shows or hides its rows based on those values. The
 * article list comes from an AnswerArticleAdapter, whose cursor is closed in onDestroy.
 */
package com.ge.s24.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.serviceday.article.AnswerArticleAdapter;
import com.ge.s24.questionaire.serviceday.article.AnswerDetails;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFacade;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.questionaire.serviceday.article.ArticlelistType;
import com.mc.framework.db.Dao;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AnswerArticleListActivity extends FragmentActivity {

	private ArticlelistType articlelistType;	
	private ArticlelistOptions articlelistOptions;
	private AnswerArticleAdapter adapter;

	/**
	 * Pattern "#" prints whole numbers only and rounds with DecimalFormat's default half-even
	 * mode, so 12.6 shows as 13.
	 */
	private DecimalFormat dispoRetoureFormat =  new DecimalFormat("#");
	/**
	 * Always prints two decimals plus the euro sign, so 12.5 shows as 12.50 €; the decimal
	 * separator follows the default locale.
	 */
	private DecimalFormat currencyFormat =  new DecimalFormat("#.00 €");
	Answer answer;
	private Question question;
	private AnswerDetails answerDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.article_question_view);
		
		// The answer must arrive as a Serializable extra named "answer"; everything later in
		// onCreate reads from it.
		answer = (Answer)getIntent().getSerializableExtra("answer");
		question = Dao.read(  answer.getQuestionId(), Question.class);
		
		
		// Type, options and details must be set before the init calls below, because each of those
		// methods reads these fields.
		ArticleSearchFacade f = new ArticleSearchFacade(answer);
		articlelistType = f.getArticlelistType();
		articlelistOptions = f.getArticleListOptions();
		answerDetails = new AnswerDetails(
				answer.getDetails(), articlelistType);
		
		TextView questionText = (TextView)findViewById(R.id.questionText);
		questionText.setText(question.getQuestion());
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		questionText.setGravity(Gravity.CENTER);
		
		initDeliveryDate();
		initRetoureReason();
		initFeedbackNumber();
		initRetoureTracking();		
		initRevenueText(f);
		initQuantityText(f);

		adapter = new AnswerArticleAdapter(this, answer, articlelistType, articlelistOptions, false);
		ListView listView = (ListView)findViewById(R.id.listView);
		
		listView.setAdapter(adapter);
		
		getActionBar().setTitle("");
    	getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	 /**
	  * The home button triggers back navigation, but the method still falls through to super and
	  * returns that result rather than true.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	 
	    	if( item.getItemId() == android.R.id.home )
	    	{
	    		onBackPressed();
	    	}
	    	
			return super.onOptionsItemSelected(item);
	    }

	/**
	 * Shows the summary area only when the options request revenue, and for the retoure type the
	 * label switches to the sum text. A revenue of exactly 0 shows "-" and keeps the default text
	 * color; any other value is formatted as currency and colored by getRevenueColor.
	 */
	public void initRevenueText(ArticleSearchFacade f)
	{
		TextView revenueText = (TextView)findViewById(R.id.revenue);
		
		if( articlelistOptions.showRevenue() )
		{
			findViewById(R.id.summaryLayout).setVisibility(View.VISIBLE);
			
			if( articlelistType == ArticlelistType.retoure )
			{
				TextView revenueTextLabel = (TextView)findViewById(R.id.revenueLabel);
				revenueTextLabel.setText(R.string.summe_);
			}
			
			double value = f.getRevenue();
			
			if( value == 0.0d )
			{
				revenueText.setText("-");
			}
			else
			{
				revenueText.setText( currencyFormat.format(value) );
				revenueText.setTextColor(getRevenueColor(value));
			}		
		}
		else
		{
			findViewById(R.id.summaryLayout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the facade's quantity, or "-" when it is 0; negative values are printed as they are.
	 */
	public void initQuantityText(ArticleSearchFacade f)
	{
		TextView quantityText = (TextView)findViewById(R.id.quantity);
		
		int value = f.getQuantity();
		
		if( value == 0 )
		{
			quantityText.setText("-");
		}
		else
		{
			quantityText.setText("" + value);		
		}		
	}

	/**
	 * Closes the cursor the adapter was built on; the adapter is created in onCreate, so this
	 * relies on onCreate having reached that point.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.getCursor().close();		
	}
	
	/**
	 * When the options request a number, the label shows the options' number text followed by a
	 * colon, and the stored numeric value is printed through dispoRetoureFormat. A null value
	 * leaves the field with the layout's text. Otherwise both views are set to GONE.
	 */
	public void initFeedbackNumber()
	{
		TextView feedbackNumberText = (TextView)findViewById(R.id.articleAnswerNumber);
		TextView feedbackNumberTextLabel = (TextView)findViewById(R.id.articleAnswerNumberLabel);

		if( articlelistOptions.requestNumber() )
		{
			feedbackNumberTextLabel.setText(articlelistOptions.getNumberText() + ":");
			feedbackNumberTextLabel.setVisibility(View.VISIBLE);
			feedbackNumberText.setVisibility(View.VISIBLE);
			if( answer.getNumValue() != null )
			{
				feedbackNumberText.setText(dispoRetoureFormat.format(answer.getNumValue()));
			}
		}
		else
		{
			feedbackNumberText.setVisibility(View.GONE);
			feedbackNumberTextLabel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The date row appears only when the options request a date. A stored timestamp is printed
	 * with the date_format resource pattern in the German locale, and a null timestamp leaves the
	 * layout's text.
	 */
	public void initDeliveryDate()
	{
		TextView deliveryDateText = (TextView)findViewById(R.id.deliveryDate);
		
		if( articlelistOptions.requestDate() )
		{
			deliveryDateText.setVisibility(View.VISIBLE);
			findViewById(R.id.deliveryDateLabel).setVisibility(View.VISIBLE);
			
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.GERMANY);
			
			if( answer.getTimestampValue() != null )
			{
				deliveryDateText.setText( sdf.format(answer.getTimestampValue()) );
			}
		}
		else
		{
			deliveryDateText.setVisibility(View.GONE);
			findViewById(R.id.deliveryDateLabel).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * The reason row needs both the retoure type and the per-retoure reason mode; every other
	 * combination hides it.
	 */
	public void initRetoureReason()
	{
		TextView retoureReasonText = (TextView)findViewById(R.id.retoureReason);
		
		if( articlelistType == ArticlelistType.retoure && 
				articlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_RETOURE )
		{
			retoureReasonText.setVisibility(View.VISIBLE);
			findViewById(R.id.retoureReasonLabel).setVisibility(View.VISIBLE);
			if( answerDetails.getRetoureReason() != null )
			{
				retoureReasonText.setText(answerDetails.getRetoureReason());
			}
		}
		else
		{
			retoureReasonText.setVisibility(View.GONE);
			findViewById(R.id.retoureReasonLabel).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Tracking rows are shown only for the retoure type. The tracking text is always set there,
	 * while the package count is set only when it is non-null.
	 */
	public void initRetoureTracking()
	{
		if( articlelistType == ArticlelistType.retoure )
		{
			findViewById(R.id.retoureTrackingLabelRow).setVisibility(View.VISIBLE);
			findViewById(R.id.retoureTrackingRow).setVisibility(View.VISIBLE);
			
			TextView trackingNumberText = (TextView)findViewById(R.id.trackingNumber);
			TextView amountPackageText = (TextView)findViewById(R.id.amountPackage);
				
			trackingNumberText.setText(answerDetails.getTrackingNumberText());			
			if( answerDetails.getAmountPackage() != null )
			{
				amountPackageText.setText("" + answerDetails.getAmountPackage());			
			}
		}
		else
		{
			findViewById(R.id.retoureTrackingLabelRow).setVisibility(View.GONE);
			findViewById(R.id.retoureTrackingRow).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Thresholds come from the options' minimum revenue: no minimum gives black, below 90% of the
	 * minimum gives red, from 90% up to the minimum gives orange, and at or above it gives green.
	 * With a minimum of 1000, 850 is red, 950 is orange and 1000 is green. The comparisons use the
	 * minimum's intValue.
	 */
	private int getRevenueColor( double revenue )
	{
		if( articlelistOptions.getMinRevenue() == null )
		{
			return Color.BLACK;
		}
		else if( revenue < articlelistOptions.getMinRevenue().intValue() * 0.9 )
		{
			return Color.RED;
		}					
		else if( revenue < articlelistOptions.getMinRevenue().intValue() )
		{
			return Color.rgb(255, 165, 0);
		}					
		else
		{
			return Color.GREEN;
		}
	}
	
}
