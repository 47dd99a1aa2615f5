/*
 * Dialog fragment that lets the user pick an article for one answer, either by typing into a
 * search tab or by browsing a category tab. It builds an ArticleSearchFacade from the answer in
 * its arguments and feeds it to a cursor adapter for typed search and to an expandable adapter for
 * categories. A pick from either tab is handed as an Article to the target fragment through
 * ArticleSearchListener.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FilterQueryProvider;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Article;

import java.util.Map;

public class ArticleSearchFragment extends DialogFragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, TabHost.OnTabChangeListener {

	private static final String ARG_SEARCH_FACADE 	= "SearchFacade";
	
	private static final String TAB_TAG_SEARCH 		= "Search";
	private static final String TAB_TAG_CATEGORY 	= "Category";
	
	private ArticleSearchFacade mSearchFacade;
	private AutoCompleteTextView mSearchNumber;
	private AutoCompleteTextView mSearchName;
	
	private SimpleCursorAdapter mSearchAdapter;
	private BaseExpandableListAdapter mCategoryAdapter;
	
	/**
	 * Set as a side effect of the cursor-to-string converter and read by onItemClick instead of
	 * the click's id parameter.
	 */
	private long mCurrentId;
	
	/**
	 * Use this factory so the answer is stored under "answer", where getAnswer looks for it.
	 */
	public static ArticleSearchFragment newInstance (Answer answer){
		ArticleSearchFragment result = new ArticleSearchFragment();
		Bundle data = new Bundle();
		data.putSerializable("answer", answer);
		result.setArguments(data);
		return result;
	}
	
	private Answer getAnswer(){
		if(getArguments()!=null && getArguments().containsKey("answer")){
			Answer answer = (Answer)getArguments().getSerializable("answer");
			return answer;
		} else {
			// The fragment cannot work without an answer, so it fails at once in onCreate.
			throw new RuntimeException("Answer invalid!");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Answer answer = getAnswer();
		// The facade constructor performs several database reads at this point.
		mSearchFacade = new ArticleSearchFacade(answer);
		setStyle( 
				  DialogFragment.STYLE_NO_FRAME,
				  android.R.style.Theme_Holo_Light
		);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.article_search, 
				container, 
				false 
		);
		// Tabs are set up first, because TabHost.setup must run before tabs are added from the
		// inflated layout.
		initializeTabs(result);
		initializeSearch(result);
		initializeCategories(result);
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ARG_SEARCH_FACADE, mSearchFacade);
	}
	
	private void initializeCategories(View result){
		final ExpandableListView lv = (ExpandableListView)result.findViewById(R.id.categories);
		mCategoryAdapter = new ArticleLazyExpandableListAdapter(getActivity(), mSearchFacade);
		lv.setAdapter(mCategoryAdapter);
 		lv.setOnChildClickListener(this);
	}
	
	private void initializeSearch(View result){
		mSearchNumber = (AutoCompleteTextView)result.findViewById(R.id.searchFieldNumber);
		mSearchName = (AutoCompleteTextView)result.findViewById(R.id.searchFieldName);
		
		// Both text fields share this adapter. It starts with no cursor, and each cursor comes
		// from the filter provider.
		mSearchAdapter = new SimpleCursorAdapter(
				getActivity(), 
				R.layout.article_item, 
				null, 
				new String[] { "name", "ean", "num", "background" }, 
				new int[] { R.id.articleName, R.id.articleEan, R.id.articleNumber, R.id.background }, 
				0 
		);
		mSearchAdapter.setFilterQueryProvider(
				new FilterQueryProvider() {
					public Cursor runQuery(CharSequence constraint) {
						// Inputs shorter than three characters return a null cursor, so no query
						// runs and no suggestions appear.
						if (constraint != null && constraint.length() >= 3) {
							return mSearchFacade.searchArticle(constraint.toString());
						} else {
							return null;
						}
					}
				} 
		);
		
		mSearchAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
            public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex){
                // Only the RelativeLayout bound to the background column is coloured from the
                // query's background value. Every other view returns false and gets the adapter's
                // default text binding.
                if ( view instanceof RelativeLayout){
                    ( (RelativeLayout) view).setBackgroundColor(cursor.getInt(columnIndex));
                    return true;
                }
                return false;
            }
        });
		
		mSearchAdapter.setCursorToStringConverter(
				new SimpleCursorAdapter.CursorToStringConverter() {
					public CharSequence convertToString(Cursor cursor) {
						StringBuffer buf = new StringBuffer(30);
						buf	.append( cursor.getString(cursor.getColumnIndex("name"))).append(", ")
							.append(cursor.getString(cursor.getColumnIndex("ean"))).append(", ")
							.append(cursor.getString(cursor.getColumnIndex("num")));
						// The auto-complete view converts the chosen row to text before calling
						// its item click listener, so this holds the selected article's id when
						// onItemClick runs.
						mCurrentId = cursor.getLong(cursor.getColumnIndex("_id"));
						return buf;
					}
				}
		);
		mSearchNumber.setAdapter(mSearchAdapter);
		mSearchNumber.setOnItemClickListener(this);
		mSearchName.setAdapter(mSearchAdapter);
		mSearchName.setOnItemClickListener(this);
	}
	
	private void initializeTabs(View result){
		TabHost tabs = (TabHost)result.findViewById(android.R.id.tabhost);
		tabs.setup();
		
		TabHost.TabSpec search = tabs.newTabSpec(TAB_TAG_SEARCH).setContent(R.id.tab1).setIndicator(getText(R.string.search));
		tabs.addTab(search);
		
		TabHost.TabSpec category = tabs.newTabSpec(TAB_TAG_CATEGORY).setContent(R.id.tab2).setIndicator(getText(R.string.category));
		tabs.addTab(category);
		
		tabs.setOnTabChangedListener(this);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Only touches outside the dialog are blocked from closing it.
		dlg.setCanceledOnTouchOutside(false);
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                Activity activity = getActivity();
                // Guards against the dialog being shown after the fragment has detached.
                if (activity != null) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(getView().findViewById(R.id.searchFieldNumber), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
		return dlg;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The target fragment must implement ArticleSearchListener, otherwise the cast throws
		// ClassCastException.
		Article article = mSearchFacade.getArticle(mCurrentId);
		((ArticleSearchListener)getTargetFragment()).onArticleSelected(article, false);
		// When the fragment is embedded rather than shown as a dialog, the fields are cleared so a
		// new search can start.
		if(getDialog() != null){
			// we are in a dialog
			dismiss();
		}else{
			// cleanup
			mSearchNumber.setText("");
			mSearchName.setText("");
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// Child entries are maps whose "id" value is parsed back into an article id.
		Map<String, String> data = (Map<String, String>)mCategoryAdapter.getChild(groupPosition, childPosition);
		Article article = mSearchFacade.getArticle(Long.valueOf(data.get("id")));
		((ArticleSearchListener)getTargetFragment()).onArticleSelected(article, false);
		if(getDialog() != null){
			dismiss();
		}
		// Returning false leaves the click unconsumed, so the list still runs its default
		// handling.
		return false; // do not consume
	}
    
	
	public void onTabChanged(String tabId) {
		InputMethodManager vw = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for browsing categories and requested again for the number field
		// when the search tab is selected.
		if(TAB_TAG_CATEGORY.equals(tabId)){
			// hide keyboard
    		vw.hideSoftInputFromWindow(getView().findViewById(R.id.searchFieldNumber).getApplicationWindowToken(), 0);
    	} else if(TAB_TAG_SEARCH.equals(tabId)){
    		vw.showSoftInput(getView().findViewById(R.id.searchFieldNumber), 1);
    	}
	}
	
	/**
	 * Implemented by the target fragment. This dialog always passes false for continueScanning.
	 */
	public interface ArticleSearchListener {
		public void onArticleSelected(Article article, boolean continueScanning);
	}
	
	
}
