/*
 * Stand-in for the in-app billing inventory (see IabHelper): the purchases owned. The stand-in
 * sells nothing, so none is owned.
 */
package com.velnora.cursocarr.util;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
