/*
 * Decides how a back press is handled on the page view. It first closes an open submenu. It
 * returns false when the pen is neither connected nor in a new session, or when touchEnabled is
 * set. Otherwise it requests memory usage, which ExitStateCallback answers.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.ui.main.Condition;
import com.rallavio.pen.ManagerState;

class BackPressHandler implements Condition {

    final PageViewFragment2 fragment;

    BackPressHandler(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public boolean isSatisfied() {

        // The result is true when a submenu was closed or a memory-usage request was sent, and
        // false in the other two branches.
        boolean ret = true;

        if (fragment.hideSubMenus()) {
            // a sub menu was closed
        } else if (fragment.getPenState() != ManagerState.STATE_CONNECTED && fragment.getPenState() != ManagerState.STATE_NEW_SESSION) {
            ret = false;
        } else if (fragment.touchEnabled) {

            AppLog.debug("PageViewFragment", "!!!!!!!!!!!!!! exit from page view fragment");
            ret = false;
        } else {

            fragment.requestMemoryUsage(new ExitStateCallback(this));

        }

        return  ret;
    }
}
