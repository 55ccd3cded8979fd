package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.penhub2.R;

/**
 * Reads the PenStyle stored under key_pen_type on the clicked button and passes it to setPenType.
 * The tag must hold a PenStyle or the cast fails.
 */
class PenTypeClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    PenTypeClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        PenStyle type = (PenStyle) v.getTag(R.integer.key_pen_type);
        fragment.setPenType(type);


    }
}
