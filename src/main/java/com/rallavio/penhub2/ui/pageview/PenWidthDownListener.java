package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class PenWidthDownListener implements View.OnClickListener {

    final PageViewFragment fragment;

    PenWidthDownListener(PageViewFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // Steps down from the current thickness of the selected pen type.
        float thickness = fragment.pageSettings.thicknessOf(fragment.pageSettings.penType);
        fragment.stepPenThickness(thickness, false);

    }
}
