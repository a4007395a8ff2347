/*
 * Game-specific launcher built on GdxActivity. It reads the ad key and link from string resources,
 * supplies the sound player and the game, turns off the accelerometer and compass, and sends every
 * purchase call to a BillingStandIn object created in makeInApp.
 */
package com.sytera.rage;

import com.sytera.R;
import com.sytera.activities.GdxActivity;
import com.sytera.libgdxparts.Game;
import com.sytera.sound.GdxSoundPlayer;
import com.sytera.sound.SoundPlayer;
import com.standin.billing.BillingStandIn;

/**
 * The launcher activity. Purchases go through the billing stand-in in stubs/.
 */
public class RageActivity extends GdxActivity {

	BillingStandIn billing;

	@Override
	protected void makeInApp() {
		// The three purchase methods below all use billing, so makeInApp must have run before any
		// of them.
		billing = new BillingStandIn();
	}

	@Override
	public void tryToBuy(String which) throws Exception {
		billing.requestPurchase(which);
	}

	@Override
	public String[] getUnProcessedPurchases() {
		return billing.takeUnprocessed();
	}

	@Override
	public int getAmountPurchased(String which) {
		return billing.getAmount(which);
	}

	@Override
	protected boolean usesAccelerometer() {
		return false;
	}

	@Override
	protected boolean usesCompas() {
		return false;
	}

	@Override
	protected String getAdWhirlKey() {
		return getString(R.string.adwhirl_key);
	}

	@Override
	protected String getDynamicLink() {
		return getString(R.string.dynamic_link);
	}

	@Override
	protected SoundPlayer getSound() {
		return new GdxSoundPlayer();
	}

	@Override
	protected Game getGame(SoundPlayer player) {
		// The game receives this activity as its AndroidActivityBase, the interface it uses to
		// reach the platform.
		return new RageGame(this, player);
	}

}
