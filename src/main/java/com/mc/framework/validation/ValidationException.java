package com.mc.framework.validation;

import android.view.View;

/**
 * Thrown when a value does not fit its field. The message is meant for the user.
 */
public class ValidationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * The view showing the invalid value, if known.
	 */
	private transient View view;

	public ValidationException(String message)
	{
		super(message);
	}

	/**
	 * Gets the ValidationException that caused the given Throwable, e.g. one thrown by a setter called through reflection.
	 *
	 * @param throwable the Throwable to look into, itself included
	 * @return the first ValidationException in the cause chain or null
	 */
	public static ValidationException getCausingValidationException(Throwable throwable)
	{
		while (throwable != null)
		{
			if (throwable instanceof ValidationException)
			{
				return (ValidationException) throwable;
			}

			throwable = throwable.getCause();
		}

		return null;
	}

	public void setView(View view)
	{
		this.view = view;
	}
}
