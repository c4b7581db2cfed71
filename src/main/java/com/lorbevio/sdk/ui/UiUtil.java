/*
 * Shows a short Toast with the given text in the given context.
 */
package com.lorbevio.sdk.ui;

import android.content.Context;
import android.widget.Toast;

public class UiUtil {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
