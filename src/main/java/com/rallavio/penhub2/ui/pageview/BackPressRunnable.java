/*
 * Runnable that forwards a back press to the activity of host.backPress.fragment, and does nothing
 * once that fragment has no activity.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;

class BackPressRunnable implements Runnable {
  final ExitStateCallback host;

  BackPressRunnable(ExitStateCallback host) {
    this.host = host;
  }

  @Override
  public void run() {
    if (host.backPress.fragment.getActivity() != null) {
      AppLog.d("PageViewFragment", "!!!!!!!!!!!!!! onback pressed");
      host.backPress.fragment.getActivity().onBackPressed();
    }
  }
}
