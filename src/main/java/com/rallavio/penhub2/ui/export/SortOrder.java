/*
 * Two orderings for listing pages: by page or by date.
 */
package com.rallavio.penhub2.ui.export;

public enum SortOrder {
	ORDER_BY_PAGE,
	ORDER_BY_DATE
}
