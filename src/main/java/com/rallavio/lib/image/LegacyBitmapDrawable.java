package com.rallavio.lib.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable used for thumbnails on platforms before Honeycomb.
 */
class LegacyBitmapDrawable extends BitmapDrawable {

	LegacyBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
