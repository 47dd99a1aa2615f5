package com.ge.s24.util.rest.communication;

/**
 * Comparison operators of a RestFilter; the constant name is the token sent to the server.
 */
public enum RestFilterOperator {
	eq
}
