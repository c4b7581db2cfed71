package com.mol.payment;

import android.os.Bundle;

/**
 * Stand-in for MOL's payment callback (MOL's SDK is not served): receives the result bundle.
 */
public interface PaymentListener {
	void onBack(int requestCode, Bundle result);
}
