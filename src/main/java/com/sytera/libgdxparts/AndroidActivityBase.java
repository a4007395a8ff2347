/*
 * Services the game code calls on its Android activity: ads, purchases, links, files, dialogs and
 * the preloader.
 */
package com.sytera.libgdxparts;

/**
 * What the game may ask of its Android activity.
 */
public interface AndroidActivityBase {

	public int getAdvertHeight();

	public void openMarketToOurGames();

	public void openLink(String link);

	/**
	 * Throws when the purchase does not go through; in the tests, an unpaid purchase throws.
	 */
	public void tryToBuy(String which) throws Exception;

	/**
	 * Each call returns the purchases bought since the previous call and then clears them.
	 */
	public String[] getUnProcessedPurchases();

	public int getAmountPurchased(String which);

	public void removePreloader();

	public void endGame();

	public void showPreLoader();

	public boolean showingPreloader();

	/**
	 * In the tests, 2 puts the banner at the right and vertical 0 puts it at the top.
	 */
	public void moveAdvertHorizontally(int pos);

	public void moveAdvertVertically(int pos);

	public void saveToFile(String file, String contents);

	public String getFile(String file);

	public void showMoreGames();

	public void showAdvert();

	public void hideAdvert();

	public boolean dynamicAdExists(String adLink);

	public void showDynamicAd(String ad);

	public void showDynamicAd(String ad, float xPos, float yPos);

	public void removeDynamicAd(String ad);

	/**
	 * Returns whether a promo was shown; the tests get false on the first call and while a promo
	 * is already up.
	 */
	public boolean showPromoAd(String slotid, float xPos, float yPos);

	public boolean showingPromo();

	public void showInterstitial();

	public void openAdvertLink(String slotid);

	public void showConfirmBox(String title, String message);

}
