/*
 * Touch hook for the page. On a finger-down it marks the page as needing a save, enables autosave
 * if an autosave task exists, and closes submenus.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.MotionEvent;
import android.view.View;

import com.rallavio.lib.log.AppLog;

class PageTouchListener implements TouchListener {

    final PageViewFragment2 fragment;

    PageTouchListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        boolean consume = false;
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            AppLog.debug("PageViewFragment", "JORTE:DEBUG - onTouch event happened!!!!!!!!!!!");
            fragment.needsSave = true;

            if (fragment.autoSaveTask != null) {
                fragment.autoSaveTask.autoSaveEnabled = true;
            }

            // The event is consumed only when hideSubMenus reports that it closed a menu, so a
            // touch that dismisses a menu does not also reach the page. Other actions are never
            // consumed.
            consume = fragment.hideSubMenus();

        }

        return consume;
    }
}
