/*
 * Two orderings for tags, by page or by date; TagManager starts with page order.
 */
package com.rallavio.lib.tag;

enum SortOrder
{
	ORDER_BY_PAGE,
	ORDER_BY_DATE
}
