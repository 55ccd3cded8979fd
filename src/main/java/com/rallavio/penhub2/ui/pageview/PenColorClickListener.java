/*
 * Applies the color stored on a palette button. The current pen mode decides whether the
 * highlighter or the pen color tag is read, and the button index tag is passed to setPenStyle
 * along with it.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.R;

class PenColorClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    PenColorClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // Both tags must hold Integer values, because the cast to int fails on a missing or
        // differently typed tag.
        int color = (fragment.penSettings.mode == PenStyle.HIGHLIGHTER ? (int) v.getTag(R.integer.key_high_lighter_color_item) : (int) v.getTag(R.integer.key_pen_color_item));

        int buttonIndex = (int) v.getTag(R.integer.key_pen_color_button_index);
        AppLog.debug("PageViewFragment", "PG_Pentool() - color index: " + buttonIndex);

        fragment.setPenStyle(fragment.penSettings.mode, color, buttonIndex);

    }
}
