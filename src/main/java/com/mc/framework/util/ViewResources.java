package com.mc.framework.util;

import android.content.Context;
import android.content.res.Resources;

import com.mc.framework.McApplication;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * Looks view ids (R.id) up by their names and names up by their ids, through the resources of the
 * application, so the framework needs no access to the application's R class.
 */
public class ViewResources {

	/**
	 * Gives the name of a view id, or null for an unknown id. Only get() is supported.
	 */
	public static final Map<Integer, String> INT_TO_STRING = new AbstractMap<Integer, String>() {
		@Override
		public String get(Object id) {
			if (!(id instanceof Integer)) {
				return null;
			}
			try {
				return McApplication.getAppContext().getResources().getResourceEntryName((Integer) id);
			} catch (Resources.NotFoundException e) {
				return null;
			}
		}

		@Override
		public Set<Entry<Integer, String>> entrySet() {
			throw new UnsupportedOperationException("The view ids can only be looked up one by one.");
		}
	};

	/**
	 * @return the id of the view id with the given name, 0 if there is none
	 */
	public static int getInt(String idName) {
		Context context = McApplication.getAppContext();
		return context.getResources().getIdentifier(idName, "id", context.getPackageName());
	}
}
