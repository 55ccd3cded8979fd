/*
 * Closes submenus and opens the system camera. The result comes back with request code 4 through
 * the activity, since startActivityForResult is called on the activity rather than on the
 * fragment.
 */
package com.rallavio.penhub2.ui.pageview;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class CameraClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    CameraClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        fragment.hideSubMenus();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fragment.getActivity().startActivityForResult(intent, 4);

    }
}
