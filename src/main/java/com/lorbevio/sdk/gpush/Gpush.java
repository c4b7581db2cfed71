/*
 * Gives a push-service entry point whose init takes a Context and does nothing.
 */
package com.lorbevio.sdk.gpush;

import android.content.Context;

public class Gpush {
	public static void init(final Context context){
	}
}
