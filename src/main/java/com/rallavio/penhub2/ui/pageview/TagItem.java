/*
 * Tag entry holding its display text and the drawable resource for its icon.
 */
package com.rallavio.penhub2.ui.pageview;

public class TagItem {
  public String text;
  public int iconRes;

  public TagItem(String text1, int icon) {
    this.text = text1;
    this.iconRes = icon;
  }
}
