/*
 * Callback through which IabHelper's setup passes on the SKU detail JSON strings Google Play
 * returned.
 */
package com.lorbevio.sdk.google;

import java.util.ArrayList;

/**
 * Receives the detail JSON of each SKU that Google Play knows, once billing is set up.
 */
public interface GooglePayListener {
	void getGoogleSkuDetailList(ArrayList<String> googleSkuDetailList);
}
