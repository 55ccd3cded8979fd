/*
 * Works like the width-down button, but passes true so the current width steps up.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class PenWidthUpListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    PenWidthUpListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        float thickness = fragment.penSettings.getWidth(fragment.penSettings.mode);
        fragment.stepPenThickness(thickness, true);

    }
}
