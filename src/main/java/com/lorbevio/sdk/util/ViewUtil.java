/*
 * Android helpers for mirroring a bitmap and opening a URL in the browser.
 */
package com.lorbevio.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

public class ViewUtil {

	/**
	 * Mirrors the bitmap: flag 0 left to right (for right-to-left languages), any other flag top
	 * to bottom.
	 */
	public static Bitmap reverseBitmap(Bitmap bitmap, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			// A scale of -1 on one axis mirrors along it; createBitmap returns a new bitmap of the
			// same size, filtered because of the true flag.
			matrix.postScale(-1, 1);
		} else {
			matrix.postScale(1, -1);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Opens the url in the browser.
	 */
	public static void OpenUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
