/*
 * Click listener whose onClick does nothing; onCreateView sets it on the software update button,
 * so taps there have no effect.
 */
package com.rallavio.penhub2.ui.info;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final PenhubInfoFragment fragment;

    NoOpClickListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {	}
}
