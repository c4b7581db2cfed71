/*
 * Empty subclass that inherits all behavior from UnityPlayerNativeActivity.
 */
package com.galralia.lorbevio;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
