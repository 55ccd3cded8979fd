/*
 * Closes submenus and opens a picker over external-storage images. The result comes back to the
 * activity with request code 3, which is distinct from the camera's 4.
 */
package com.rallavio.penhub2.ui.pageview;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class GalleryClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    GalleryClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        fragment.hideSubMenus();

        Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.getActivity().startActivityForResult(intent, 3);

    }
}
