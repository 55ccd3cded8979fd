/*
 * Interface with no methods; PageListCallbackImpl implements it.
 */
package com.rallavio.penhub2.ui.pagelist;

public interface PageListCallback {
}
