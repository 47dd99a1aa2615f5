/*
 * Kinds of date/time data a property holds; Field defaults to TIMESTAMP.
 */
package com.mc.framework.db.annotations;

public enum TemporalType
{
    DATE,
    TIME,
    TIMESTAMP;
}
