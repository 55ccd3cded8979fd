/*
 * Reads the current width for the active pen mode and asks the fragment to step it thinner by
 * passing false.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class PenWidthDownListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    PenWidthDownListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        float thickness = fragment.penSettings.getWidth(fragment.penSettings.mode);
        fragment.stepPenThickness(thickness, false);

    }
}
