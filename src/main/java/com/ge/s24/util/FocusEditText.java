package com.ge.s24.util;

import android.widget.EditText;

/**
 * Manages focusing of an EditText: once the field is shown it gets the focus and its text is
 * selected on focus, so typing replaces it. A plain typed field (showKeyboard) also opens the soft
 * keyboard; picker fields do not.
 */
public class FocusEditText
{
	public FocusEditText(final EditText editText, final boolean showKeyboard)
	{
		editText.setSelectAllOnFocus(true);
		// post runs once the view is attached, so the focus request reaches a laid-out window
		editText.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (showKeyboard)
				{
					KeyboardUtils.showKeyboard(editText);
				}
				else
				{
					editText.requestFocus();
				}
			}
		});
	}
}
