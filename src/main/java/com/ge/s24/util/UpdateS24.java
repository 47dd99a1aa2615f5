package com.ge.s24.util;

import com.mc.framework.update.Update;

/**
 * The application's name for the framework {@link Update}: its static methods are called through this class.
 */
public class UpdateS24 extends Update
{
}
