/*
 * Opens one app's details page in the market app through a VIEW intent.
 */
package com.sytera.games;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MoreGames {

	/**
	 * Opens the market page of the app with package name id.
	 */
	public static void openStore(Activity activity, String id) {
		// The id is appended as it is, with no escaping.
		Intent myIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + id));
		activity.startActivity(myIntent);
	}

}
