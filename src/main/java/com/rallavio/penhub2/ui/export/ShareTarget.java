/*
 * Destinations a share can go to, with NONE meaning no destination.
 */
package com.rallavio.penhub2.ui.export;

public enum ShareTarget {
	NONE,
	EVERNOTE,
	EMAIL,
	OTHERS
}
