/*
 * A spinner adapter for DispoNoReason values: the constructor adds the given list, createView
 * inflates the platform dropdown item layout, and fillView writes the item's description into its
 * text1 view.
 */
package com.ge.s24.questionaire.serviceday.article.dispo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mc.framework.adapter.CustomViewListAdapter;

import java.util.List;

public class DispoNoReasonAdapter extends CustomViewListAdapter<DispoNoReason> {
    public DispoNoReasonAdapter(List<DispoNoReason> dispoNoReasons) {
        addAll(dispoNoReasons);
    }

    @Override
    public View createView(ViewGroup parent, DispoNoReason item) {
        return getLayoutInflater(parent).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public void fillView(View view, DispoNoReason item) {
        ((TextView)view.findViewById(android.R.id.text1)).setText(item.getDescription());
    }
}
