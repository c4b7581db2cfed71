/*
 * Robolectric shadow, registered through @Implements, that replaces NativeActivity.onCreate so the
 * game's main activity can be created with no native library. Its onCreate runs Activity.onCreate
 * directly on the real object and skips NativeActivity's own body.
 */
package com.galralia.lorbevio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device: NativeActivity.onCreate loads the engine's native library (Unity's,
 * not part of this project) through a dex class loader, which Robolectric has not. Here it creates
 * the activity as Activity does, with no native code.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	/**
	 * Filled in by Robolectric with the activity this shadow belongs to.
	 */
	@RealObject
	private NativeActivity realActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// @Direct calls Activity's own onCreate, bypassing overrides and shadows. Without it, the
		// super.onCreate call the framework checks for would never run.
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
