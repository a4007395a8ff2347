/*
 * Platform hook to request earned currency, show offers and read totals.
 */
package com.sytera.sponsorpay;

public interface SponsorPayInterface {

	public void requestNewMoney();

	public void showOffers();

	public int getTotalMoneyEarned();
	
}
