/*
 * Stand-in for an in-app purchase (see IabHelper): the product it is for.
 */
package com.velnora.cursocarr.util;

public class Purchase {

	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
