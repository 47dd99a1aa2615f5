package com.ge.s24.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class BulletListBuilder
{
	/**
	 * The header (when not empty) on its own line, then one bulleted line per item.
	 */
	public static CharSequence getBulletList(String header, String... items)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (header != null && header.length() > 0)
		{
			builder.append(header).append("\n");
		}
		for (int i = 0; i < items.length; i++)
		{
			int start = builder.length();
			builder.append(items[i]);
			if (i < items.length - 1)
			{
				builder.append("\n");
			}
			builder.setSpan(new BulletSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
