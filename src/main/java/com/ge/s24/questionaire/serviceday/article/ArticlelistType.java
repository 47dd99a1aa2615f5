/*
 * Lists the article list kinds, each keeping a string resource id that getTitle resolves through
 * the application context into localized text.
 */
package com.ge.s24.questionaire.serviceday.article;

import com.ge.s24.R;
import com.mc.framework.McApplication;

public enum ArticlelistType {
	dispo(R.string.disposition),
	retoure(R.string.retoure),
	bestand(R.string.bestand),
	abverkauf(R.string.abverkauf),
	sortiment(R.string.sortiment);
	
	final public int title;

	ArticlelistType(int titleId) {
		title = titleId;
	}
	
	public String getTitle() {
		return McApplication.getAppContext().getString(title);
	}

}
