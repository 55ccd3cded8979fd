/*
 * Reacts to transfer values from the pen. A positive value shows a wait dialog. Zero or less turns
 * touch back on and wakes every thread waiting on penLock.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;
import com.rallavio.pen.ValueListener;

class TransferListener implements ValueListener {

  final PageViewFragment fragment;

  TransferListener(PageViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onValue(int value) {
    if (value > 0) {
      ConfirmDialogs.show(
          fragment.getActivity(),
          null,
          "Please wait until data transfering is completed",
          new TransferDialogListener(this));
    } else {
      // touchEnabled is set inside the lock before notifyAll, so a woken waiter reading it under
      // the same lock sees the new value.
      synchronized (fragment.penLock) {
        fragment.touchEnabled = true;
        fragment.penLock.notifyAll();
      }
    }
  }
}
