/*
 * Dialog click handler that, while holding the fragment's penLock, wakes every thread waiting on
 * it and turns touch input off.
 */
package com.rallavio.penhub2.ui.pageview;

import android.content.DialogInterface;

class TransferDialogListener implements DialogInterface.OnClickListener {
  final TransferListener listener;

  TransferDialogListener(TransferListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    synchronized (listener.fragment.penLock) {
      listener.fragment.penLock.notifyAll();
      listener.fragment.touchEnabled = false;
    }
  }
}
