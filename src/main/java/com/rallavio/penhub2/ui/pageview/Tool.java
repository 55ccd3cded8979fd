/*
 * Input tools that the page view can switch between through setInputMode.
 */
package com.rallavio.penhub2.ui.pageview;

public enum Tool {
  VIEW,
  PEN,
  ERASER,
  UNDO,
  REDO,
  SELECTOR,
  PICTURE
}
