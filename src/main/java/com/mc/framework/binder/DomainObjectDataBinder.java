package com.mc.framework.binder;

import android.app.Activity;
import android.view.View;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.Database;
import com.mc.framework.db.metadata.Field;
import com.mc.framework.db.metadata.Table;
import com.mc.framework.util.StringIdentifiers;
import com.mc.framework.util.ViewResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DomainObjectDataBinder extends DataBinder {
	protected static final List<String> IGNORE_FIELDS;
	static {
		List<String> temp = new ArrayList<String>();
		temp.add("id");
		temp.add("mod_stamp");
		temp.add("mod_user");
		temp.add("deleted");
		temp.add("mod_type");
		IGNORE_FIELDS = Collections.unmodifiableList(temp);
	}

	public DomainObjectDataBinder(Activity activity, AbstractDomain domainObject) {
		this(activity.findViewById(android.R.id.content), domainObject);
	}
	
	public DomainObjectDataBinder(Activity activity, AbstractDomain domainObject, int ... viewIds) {
		this(activity.findViewById(android.R.id.content), domainObject, viewIds);
	}

	/**
	 * Constructor for Databinding auto mapping the Views to the DomainObject 
	 * based on their ids derived by the internal {@link ViewResources} IntResource Finder.
	 * 
	 * @param view the View which is linked with the Object
	 * @param domainObject the Object which is linked with the View
	 */
	public DomainObjectDataBinder(View view, AbstractDomain domainObject) {
		// The class must be registered in the table mapping, otherwise table is null and the loop
		// throws a NullPointerException.
		Table table = Database.getClassToTableMapping().get(domainObject.getClass());
		for (Field field : table.fields.values()) {
			// Every field that is not ignored needs a matching view, otherwise addBinding throws.
			if (!IGNORE_FIELDS.contains(field.name))
				this.addBinding(new DomainObjectBinding(domainObject, view, field));
		}
	}
	
	
	/**
	 * Constructor for Databinding 
	 * @param view the View which is linked with the Object
	 * @param domainObject the Object which is linked with the View
	 * @param viewIds the ids of the Views to bind
	 */
	public DomainObjectDataBinder(View view, AbstractDomain domainObject, int ... viewIds) {
		Table table = Database.getClassToTableMapping().get(domainObject.getClass());
		for (int id : viewIds) {
			// The view id is mapped back to its resource name and then to a column name; an
			// unknown id throws in findResourceIdString.
			Field field = table.fields.get(StringIdentifiers.translateAttributeToDBColumn(findResourceIdString(id)));
			if(field==null) 
				throw new IllegalArgumentException("Field '"
						+ StringIdentifiers.translateAttributeToDBColumn(findResourceIdString(Integer.valueOf(id))) + "' could not be found in domain object.");
			this.addBinding(new DomainObjectBinding(domainObject, view, field, id));
		}
	}

	
	protected static String findResourceIdString(Integer id) {
    // Only ids known to ViewResources can be turned back into a name.
    String intString = ViewResources.INT_TO_STRING.get(id);
    if(intString == null)
    	throw new IllegalArgumentException("The Resource Id:"+id+" is not a valid View Id.");
    return intString;
  }
}
