/*
 * Receives the value requested by BackPressHandler and either blocks the exit or lets it continue.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.pen.ValueListener;

class ExitStateCallback implements ValueListener {

    final BackPressHandler backPress;

    ExitStateCallback(BackPressHandler backPress) {

        this.backPress = backPress;

    }
    @Override
    public void onValue(int penState) {

        // A positive value, for example 3, sets touchEnabled to false and posts the
        // untransmitted-data alert. A value of 0 or less sets touchEnabled and posts
        // BackPressRunnable, so the next back press takes the touchEnabled branch and returns
        // false.
        if(penState > 0) {
            // notify 'some data' untransmitted state
            backPress.fragment.touchEnabled = false;
            backPress.fragment.viewHandler.post(new ShowUntransmittedTask(this));

        } else {
            backPress.fragment.touchEnabled = true;
            backPress.fragment.viewHandler.post(new BackPressRunnable(this));
        }

    }
}
