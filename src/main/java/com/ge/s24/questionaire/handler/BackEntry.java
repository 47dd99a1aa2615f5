/*
 * Serializable record of a visited step: its handler class, its fragment arguments copied from a
 * Bundle into a HashMap, and its answer id, so the step can be rebuilt later.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BackEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	protected HashMap<String, Serializable> args = new HashMap<String, Serializable>();

	protected Class<? extends QuestionaireStep> handlerClass;

	protected long answerId;

	public BackEntry(
		final Class<? extends QuestionaireStep> handler,
		final Bundle args,
		final long answerId) {
		handlerClass = handler;
		// Each argument value is cast to Serializable; a value that is not serializable throws
		// ClassCastException here.
		for (final String key : args.keySet())
			this.args.put(
				key,
				(Serializable) args.get(key));
		this.answerId = answerId;
	}

	/**
	 * Builds a fresh Bundle on each call.
	 */
	public Bundle getFragmentArgs() {
		final Bundle bundle = new Bundle();
		for (final Map.Entry<String, Serializable> entry : args.entrySet())
			bundle.putSerializable(
				entry.getKey(),
				entry.getValue());
		return bundle;
	}

	public long getAnswerId() {
		return answerId;
	}

	public Class<? extends QuestionaireStep> getHandlerClass() {
		return handlerClass;
	}

}
