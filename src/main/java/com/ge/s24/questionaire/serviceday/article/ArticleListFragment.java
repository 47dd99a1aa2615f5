/*
 * List fragment showing the article entries of one Answer passed through newInstance. Its buttons
 * open an article search dialog, the camera barcode scanner through the activity, or delete all
 * entries after a confirmation. Clicking a row reads the AnswerArticle by id and either passes it
 * to the list listener or, when none exists, opens the search. The list adapter must be an
 * AnswerArticleAdapter, and both listeners must be set through the setters before use.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.AnswerArticle;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.mc.framework.db.Dao;

/**
 * Fragment list for articles
 *
 */
public class ArticleListFragment extends ListFragment implements View.OnClickListener {

	private ArticleListListner mArticleListListener;
	private ArticleSearchFragment.ArticleSearchListener mSearchListener;
	private ArticleSearchFragment mSearchFragment;

	
	/**
	 * Stores the answer as a serializable argument, read back by getAnswer.
	 */
	public static ArticleListFragment newInstance(Answer answer)
	{
		ArticleListFragment fragment = new ArticleListFragment();
		Bundle args = new Bundle();
		args.putSerializable("answer", answer);		
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Throws if the fragment was not created with an answer argument.
	 */
	private Answer getAnswer() {
		if (getArguments() ==null || !getArguments().containsKey("answer"))
		{
			throw new RuntimeException("Answer invalid!");			
		}
		return (Answer)getArguments().getSerializable("answer");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.article_list, container, false);
		view.findViewById(R.id.addArticle).setOnClickListener(this);
		view.findViewById(R.id.ibCamScan).setOnClickListener(this);		
		view.findViewById(R.id.ibDeleteArticles).setOnClickListener(this);
		return view;
	}
	
	private void addArticle(View v)
	{		
		// Skips a new search while the previous search dialog is still visible.
		if (mSearchFragment != null && mSearchFragment.isVisible())
		{
			return;
		}
		FragmentManager fm = getFragmentManager(); 
		mSearchFragment = ArticleSearchFragment.newInstance(getAnswer());
		// The search listener must also be a Fragment, since it becomes the dialog's target.
		mSearchFragment.setTargetFragment((Fragment)mSearchListener, 0);
		try {
		// Showing can throw IllegalStateException in this lifecycle state; it is caught and
		// ignored.
		mSearchFragment.show(fm, "ArticleSearch");
		}catch (IllegalStateException e)
		{
			// Dialog kann in diesem Zustand nicht angezeigt werden
		}
	}
	
	private void deleteArticles() {
		new AlertDialog.Builder(getContext())
			.setMessage(R.string.msgDeleteAllArticle)
	        .setTitle(R.string.delete)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setNegativeButton(R.string.no, null)
	        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) { 
	                deleteArticlesConfirm();
	            }
	        })
	       .show();

	}

	/**
	 * Deletes every row that has a positive id, skipping rows without one, then reloads the
	 * adapter and notifies the data listener.
	 */
	private void deleteArticlesConfirm() {
		AnswerArticleAdapter adapter = (AnswerArticleAdapter)getListAdapter();
		for(int i = 0; i < adapter.getCount(); i++) {
			long id = adapter.getItemId(i);
			if(id > 0) {
				Dao.delete(id, AnswerArticle.class);				
			}
		}
		adapter.requery();
		getOnDataChangeListener().onDataChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addArticle:
			addArticle(v);
			break;
		case R.id.ibCamScan:
			((AbstractQuestionaireActivity)getActivity()).openBarcodeScanCameraView();
			break;
		case R.id.ibDeleteArticles:
			deleteArticles();
			break;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// If no stored entry has this id, the click opens the article search instead.
		AnswerArticle coverage = Dao.read(id, AnswerArticle.class);
		if(coverage==null){
			addArticle(v);
		}else{
			mArticleListListener.onAnswerArticleSelected(coverage);
		}
	}
	
	public interface ArticleListListner {
		public void onAnswerArticleSelected(AnswerArticle coverage);
		public void onDataChanged();
	}

	/**
	 * Returns the listener given to setOnDataChangeListener, used both for row selection and
	 * change notification.
	 */
	public ArticleListListner getOnDataChangeListener() {
		return mArticleListListener;
	}
	
	public void setArticleSearchListener(ArticleSearchFragment.ArticleSearchListener listener) {
		mSearchListener = listener;
	}

	public void setOnDataChangeListener(ArticleListListner mArticleListListener) {
		this.mArticleListListener = mArticleListListener;
	}
	

}
