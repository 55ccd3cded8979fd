package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class PenWidthUpListener implements View.OnClickListener {

    final PageViewFragment fragment;

    PenWidthUpListener(PageViewFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // Steps up from the current thickness of the selected pen type.
        float thickness = fragment.pageSettings.thicknessOf(fragment.pageSettings.penType);
        fragment.stepPenThickness(thickness, true);

    }
}
