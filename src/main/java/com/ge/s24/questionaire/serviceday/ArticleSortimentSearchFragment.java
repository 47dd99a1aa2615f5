/*
 * Shows a frameless dialog, or an embedded view, with two autocomplete fields for article number
 * and name. Both fields share one cursor adapter fed by an ArticleSearchFacade built from the
 * Answer argument. Typed text of three or more characters goes to searchSortimentArticle, and each
 * suggestion row takes its background colour from the cursor. When a suggestion is picked, the
 * adapter's string converter has already recorded that row's id. onItemClick loads the Article for
 * that id and, depending on the enableOnClick argument, either moves a value into the other field
 * or hands the article to the target fragment.
 */
package com.ge.s24.questionaire.serviceday;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.CursorToStringConverter;
import android.widget.SimpleCursorAdapter.ViewBinder;

import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Article;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFragment;

public class ArticleSortimentSearchFragment extends DialogFragment implements
		OnItemClickListener  {

	private static final String ARG_SEARCH_FACADE = "SearchFacade";
	/**
	 * Created in onCreate from the Answer argument; every query and the article lookup in
	 * onItemClick go through it.
	 */
	private ArticleSearchFacade mSearchFacade;
	
	/**
	 * Id of the last row the string converter turned into text; onItemClick reads this instead of
	 * its own id parameter.
	 */
	private long mCurrentId;
	
	private AutoCompleteTextView mSearchName;
	private AutoCompleteTextView mSearchNumber;
	
	/**
	 * Both values go into the arguments bundle, which the framework keeps across re-creation;
	 * getAnswer and getEnableOnClick throw a RuntimeException if their key is absent.
	 */
	public static ArticleSortimentSearchFragment newInstance(
			Answer answer, boolean enableOnClick) {
		ArticleSortimentSearchFragment f = new ArticleSortimentSearchFragment();

		Bundle args = new Bundle();
		args.putSerializable("answer", answer);
		args.putSerializable("enableOnClick", enableOnClick);
		f.setArguments(args);

		return f;
	}
	
	private Answer getAnswer(){
		if(getArguments() == null || !getArguments().containsKey("answer")){
			throw new RuntimeException("Answer invalid!" );
		}
		Answer answer = (Answer)getArguments().getSerializable("answer");
		return answer;
	}
	
	private boolean getEnableOnClick(){
		if(getArguments() == null || !getArguments().containsKey("enableOnClick")){
			throw new RuntimeException("Enable OnClick is invalid!" );
		}
		return (Boolean)getArguments().getSerializable("enableOnClick");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSearchFacade = new ArticleSearchFacade(getAnswer());
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.article_sortiment_search,
				container, false);

		initializeSearch(view);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ARG_SEARCH_FACADE, mSearchFacade);
	}

	private void initializeSearch(View view) {
		mSearchNumber = (AutoCompleteTextView) view
				.findViewById(R.id.searchFieldNumber);
		mSearchName = (AutoCompleteTextView) view
				.findViewById(R.id.searchFieldName);
		
		// Popup Adapter
		SimpleCursorAdapter articleAdapter = new SimpleCursorAdapter(getActivity(),
				R.layout.article_item, null, new String[] {
						"name",
						"ean",
						"num",
						"background"},
				new int[] { R.id.articleName, R.id.articleEan,
						R.id.articleNumber,R.id.background, }, 0);
		
		// Null text or fewer than three characters returns a null cursor, so the popup shows no
		// rows; "abc" is the shortest input that reaches the facade.
		articleAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {

				if (constraint != null && constraint.length() >= 3) {
					return mSearchFacade.searchSortimentArticle(constraint
							.toString());
				} else {
					return null;
				}
			}
		});
		
		// Only a RelativeLayout target gets the column's integer as its background colour;
		// returning false for every other view leaves the text columns to the adapter's default
		// binding.
		articleAdapter.setViewBinder(new ViewBinder(){
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				if(view instanceof RelativeLayout){
					view.setBackgroundColor(cursor.getInt(columnIndex));
					return true;
				}
				return false;
			}
		});
		
		// Builds the text written into the field after a pick, e.g. name "Milk", ean "123", num
		// "45" gives "Milk, 123, 45", and stores the row's _id in mCurrentId as a side effect.
		articleAdapter.setCursorToStringConverter(new CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {

				StringBuffer sb  = new StringBuffer(30);
				sb.append(cursor.getString(cursor.getColumnIndex("name")))
					.append(", ")
					.append(cursor.getString(cursor.getColumnIndex("ean")))
					.append(", ")
					.append(cursor.getString(cursor.getColumnIndex("num")));
				
				mCurrentId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				return sb;
			}
		});
		
		// Both fields use the same adapter and listener, so a query from either one fills the same
		// popup cursor.
		mSearchNumber.setAdapter(articleAdapter);
		mSearchNumber.setOnItemClickListener(this);
		
		mSearchName.setAdapter(articleAdapter);
		mSearchName.setOnItemClickListener(this);
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// A touch outside does not close the dialog. Once the dialog is shown, the soft keyboard
		// is requested for the number field, guarded in case the activity or view is gone.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() { 
			@Override
			public void onShow(DialogInterface dialog) { 
				Activity activity = getActivity();
				if(activity != null){
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
					View view = getView();
					if(imm != null && view != null){
						imm.showSoftInput( view.findViewById(R.id.searchFieldNumber), InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		
		return dialog;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
        int position, long id) {

		// The article comes from mCurrentId, so it matches the suggestion the converter has just
		// written into the field.
		Article article = mSearchFacade.getArticle(mCurrentId);
		
		// With clicks disabled, the pick only swaps fields. If the name field holds text, the
		// number field gets the article's number and the name field is cleared. Otherwise the name
		// field gets the article's name and the number field is cleared. Focus moves to whichever
		// field was filled.
		if(!getEnableOnClick()){

			if(mSearchName.getText().toString().length()>0){
				mSearchNumber.setText(article.getNum());
				mSearchName.setText("");
				mSearchNumber.requestFocus();
			}else{
				mSearchNumber.setText("");
				mSearchName.setText(article.getName());
				mSearchName.requestFocus();
			}
			
		} else {
			
			// The target fragment must be set and must implement ArticleSearchListener.
			ArticleSearchFragment.ArticleSearchListener l = (ArticleSearchFragment.ArticleSearchListener) getTargetFragment();
			l.onArticleSelected(article, false);
			
			// Shown as a dialog, the fragment closes; used embedded, it stays open and clears both
			// fields for the next search.
			if(getDialog()!=null){
				dismiss();
			} else {
				mSearchNumber.setText("");
				mSearchName.setText("");
			}
		}
		
	}
	
}
