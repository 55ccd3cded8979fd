/*
 * Callback that PageTagAdapter rows use to report a tag by position and text.
 */
package com.rallavio.penhub2.ui.pageview;

public interface TagListener {
     public void onTagChanged(int position, String tag);
}
