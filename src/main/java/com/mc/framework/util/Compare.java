/*
 * Provides null-tolerant helpers. nvl returns the first non-null argument, and max and min fold
 * their inputs pairwise so null elements are ignored. equals treats two nulls as equal.
 */
package com.mc.framework.util;

import java.util.Collection;

public class Compare
{
	/**
	 * Returns null when every argument is null or none are given.
	 */
	public static <T> T nvl(T... args)
	{
		for (T arg : args)
		{
			if (arg != null)
			{
				return arg;
			}
		}

		return null;
	}
	
	public static <T> T nvl(Collection<T> args)
    {
        for (T arg : args)
        {
            if (arg != null)
            {
                return arg;
            }
        }

        return null;
    }
	
	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> T max(T... args)
	{
		T max = null;
		for (T arg : args)
		{
			// The two-argument max returns the other operand for a null, so null elements never
			// displace a result. For example, (null, 3, 5) leaves max null, then sets it to 3,
			// then to 5.
			if (max == null)
			{
				max = arg;
			}
			else
			{
				max = max(max, arg);
			}
		}
		
		return max;
	}
	
	public static <T extends Comparable<? super T>> T max(Collection<T> args)
    {
        T max = null;
        for (T arg : args)
        {
            if (max == null)
            {
                max = arg;
            }
            else
            {
                max = max(max, arg);
            }
        }
        
        return max;
    }
	
	public static <T extends Comparable<? super T>> T max(T arg1, T arg2)
	{
		if (arg1 == null)
		{
			return arg2;
		}
		else if (arg2 == null)
		{
			return arg1;
		}
		
		// On a tie compareTo returns 0, so arg2 is returned.
		if (arg1.compareTo(arg2) > 0)
		{
			return arg1;
		}
		else
		{
			return arg2;
		}
	}
	
	public static boolean equals(Object item1, Object item2)
	{
		// If either item is null, the result is true only when both are; otherwise the first
		// item's equals decides.
		if (item1 == null || item2 == null)
		{
			return item2 == item1;
		}
		
		return item1.equals(item2);		
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> T min(T... args)
	{
		T min = null;
		for (T arg : args)
		{
			if (min == null)
			{
				min = arg;
			}
			else
			{
				min = min(min, arg);
			}
		}
		
		return min;
	}
	
	public static <T extends Comparable<? super T>> T min(Collection<T> args)
    {
        T min = null;
        for (T arg : args)
        {
            if (min == null)
            {
                min = arg;
            }
            else
            {
                min = min(min, arg);
            }
        }
        
        return min;
    }
	
	public static <T extends Comparable<? super T>> T min(T arg1, T arg2)
	{
		if (arg1 == null)
		{
			return arg2;
		}
		else if (arg2 == null)
		{
			return arg1;
		}
		
		// On a tie arg2 is returned, as in max.
		if (arg1.compareTo(arg2) < 0)
		{
			return arg1;
		}
		else
		{
			return arg2;
		}
	}
}
