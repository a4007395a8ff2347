/*
 * Stand-in for the app store's in-app billing service, which can't be had here. It answers unpaid:
 * a purchase request never completes, and only a test's own call to markBought records a purchase.
 */
package com.standin.billing;

import java.util.ArrayList;
import java.util.HashMap;

public class BillingStandIn {

	private final HashMap<String, Integer> bought = new HashMap<String, Integer>();
	private final ArrayList<String> unprocessed = new ArrayList<String>();

	/**
	 * Throws on every call, so callers take their failure path rather than a purchase flow.
	 */
	public void requestPurchase(String item) throws Exception {
		throw new Exception("unpaid: " + item);
	}

	public void markBought(String item) {
		bought.put(item, getAmount(item) + 1);
		unprocessed.add(item);
	}

	/**
	 * The purchases not handed out before; each is handed out once.
	 */
	public String[] takeUnprocessed() {
		String[] items = unprocessed.toArray(new String[0]);
		unprocessed.clear();
		return items;
	}

	public int getAmount(String item) {
		Integer amount = bought.get(item);
		return amount == null ? 0 : amount;
	}

}
