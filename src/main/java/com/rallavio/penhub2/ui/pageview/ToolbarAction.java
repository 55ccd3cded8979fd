/*
 * Toolbar actions for updateActionButtons, which the listeners here call with NONE.
 */
package com.rallavio.penhub2.ui.pageview;

enum ToolbarAction {
  NONE,
  SHARE,
  SAVE,
  DELETE,
  TAG,
  FAVORITE,
  TOGGLE
}
