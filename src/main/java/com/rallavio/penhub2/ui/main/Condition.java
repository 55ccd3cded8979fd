/*
 * Callback contract whose isSatisfied reports whether some condition holds when called.
 */
package com.rallavio.penhub2.ui.main;

public interface Condition {
	boolean isSatisfied();
}
