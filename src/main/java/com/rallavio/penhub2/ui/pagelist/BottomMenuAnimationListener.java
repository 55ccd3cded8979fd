/*
 * Finishes hiding the bottom submenu: when its animation ends, the submenu view is detached from
 * its group and the fragment's reference to it is cleared.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.animation.Animation;

import com.rallavio.lib.log.AppLog;

class BottomMenuAnimationListener implements Animation.AnimationListener {

    final PageListFragment fragment;

    BottomMenuAnimationListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is removed before the field is nulled, because removeView needs the view
        // itself.
        fragment.subMenuGroup.removeView(fragment.subMenuView);
        fragment.subMenuView = null;
        AppLog.debug("PageListFragment", "[HOYYA] hideBottomSubMenuGroup() - OnAnimationEnd()...");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
