package com.mc.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mc.framework.util.Logger;
import com.mc.framework.util.ViewResources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is intended to be extended by all Activitys.
 * It injects intent extras and views into annotated fields of subclasses.
 */
public abstract class McActivity extends Activity{

	private boolean dependencyInjectionDone;
	 
	  /**
	   * Initializes the dependency injection at by calling injectDependencies().
	   */
	  @Override
	  public void onContentChanged() {
	    // Runs once per activity; later setContentView calls reach onContentChanged again but are
	    // skipped by this flag.
	    if (!dependencyInjectionDone) {
	      injectDependencies();
	      dependencyInjectionDone = true;
	    }
	  }
	 
	  protected void injectDependencies() {
	    // getDeclaredFields covers only the concrete class, so annotated fields in superclasses
	    // are never injected.
	    for (Field field : getClass().getDeclaredFields()) {
		      // Intent Extras
		      IntentExtra intentExtra = field.getAnnotation(IntentExtra.class);
		      Object object = null;
		      if(intentExtra != null){
		    	  Bundle extras = getIntent().getExtras();
		    	  if(extras != null){
		    		   if("".equals(intentExtra.value()) || intentExtra.value() == null) {
		    			   object = extras.get(field.getName());
		    		   } else {
		    			   object = extras.get(intentExtra.value());
		    		   }
		    	  }
		      }
		      // Component Dependency Injection
		      ViewComponent viewComponent = field.getAnnotation(ViewComponent.class);
		      // A field carrying both annotations gets the view, because this result overwrites
		      // any extra read above.
		      if (viewComponent != null) {
		    	  	if(viewComponent.value() != 0){
		    	  		object = findViewById(viewComponent.value());
		    	  	} else {
		    	  		object = findViewById(ViewResources.getInt(field.getName()));
		    	  	}
		      }
		      
		      // Missing extras or views leave the field at its current value instead of writing
		      // null.
		      if (object == null) {
		    	  continue;
		      }
		      // A value whose type does not fit the field is skipped silently rather than raising
		      // an error.
		      if(boxed(field.getType()).isAssignableFrom(object.getClass())){
			      try {
			          field.setAccessible(true);
			          field.set(this, object);
			        }
			        catch (Exception e) {
			        	Logger.error("McActivity", "Dependency Injection for Field failed:" + field, e);
			        }
		      }
	    }
	  }

	private static Class<?> boxed(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return type;
	}

	protected List<OnStopListener> mOnStopListeners;
	/**
	 * Adds an OnStopListener to be invoked within the Activity's onStop() method
	 * 
	 * @param listener The OnStopListener to be added
	 */
	public void addOnStopListener(OnStopListener listener) {
		if(mOnStopListeners == null) {
			mOnStopListeners = new ArrayList<OnStopListener>();
		}
		mOnStopListeners.add(listener);
	}

	/**
	 * Removes an OnStopListener and any references to it
	 * 
	 * @param listener The OnStopListener to be removed
	 */
	public void removeOnStopListener(OnStopListener listener) {
		if(mOnStopListeners == null) {
			return;
		}
		mOnStopListeners.remove(listener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mOnStopListeners != null) {
			// A copy of the list is iterated, so listeners may be added or removed from
			// inside onStop.
			for(OnStopListener listener : new ArrayList<OnStopListener>(mOnStopListeners)) {
				listener.onStop(this);
			}
		}
	}
}
