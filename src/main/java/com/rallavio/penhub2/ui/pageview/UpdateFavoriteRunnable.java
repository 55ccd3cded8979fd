/*
 * Runnable that sets the favorite button to checked when findPagesByTag returns a result for this
 * page's index and the FAVORITE tag, and to unchecked otherwise.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageData;

class UpdateFavoriteRunnable implements Runnable {
  final PageViewFragment2 pageView;

  private final PageData pageInfo;

  UpdateFavoriteRunnable(PageViewFragment2 pageView, PageData pageInfo) {
    this.pageView = pageView;
    this.pageInfo = pageInfo;
  }

  @Override
  public void run() {
    if (pageView.tagManager.findPagesByTag(pageInfo.pageIdx, "FAVORITE") != null) {
      // The button may be absent, and the log line runs either way.
      if (pageView.favoriteButton != null) {
        pageView.favoriteButton.setChecked(true);
      }
      AppLog.d("PageViewFragment", "PG_UI_UpdateFavorate() - set favorite()");
    } else {
      if (pageView.favoriteButton != null) {
        pageView.favoriteButton.setChecked(false);
      }
      AppLog.d("PageViewFragment", "PG_UI_UpdateFavorate() - clear favorite()");
    }
  }
}
