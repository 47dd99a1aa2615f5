package com.ge.s24.questionaire.serviceday.article;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * the class is used to handle touchevents under the article master / detail screen
 * the listener disallow parent shell to intercept touchevents (and so on to trigger a scroll)
 * so the ListView can scroll independent
 */
public class TouchListenerHelper implements View.OnTouchListener {
    ViewParent mParent;
    Boolean mIsInner;

    /**
     * @param view - attached view
     * @param isInner - if yes - disallow parent to intercept touch events
     *                  if no - allow again
     */
    public TouchListenerHelper(ViewParent view, boolean isInner) {
        mParent = view;
        mIsInner = isInner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mParent.requestDisallowInterceptTouchEvent(mIsInner);
        // Returns false so the touched view still handles the event normally.
        return false;
    }
}
