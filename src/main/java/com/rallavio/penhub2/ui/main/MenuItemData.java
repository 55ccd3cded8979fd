/*
 * Pairs a menu row title with its icon resource id.
 */
package com.rallavio.penhub2.ui.main;

class MenuItemData {

	String title;
	int iconRes;

	public MenuItemData(String title, int iconRes) {
		super();
		this.title = title;
		this.iconRes = iconRes;
	}

}
