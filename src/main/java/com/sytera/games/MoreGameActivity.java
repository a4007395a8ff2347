/*
 * Activity whose whole screen is one WebView that loads the fixed more-games page when created.
 */
package com.sytera.games;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the more-games page, the same page GdxActivity.openAdvertLink falls back to.
 */
public class MoreGameActivity extends Activity {

	/**
	 * Tests compare both the started intent and the URL the WebView loaded against this constant.
	 */
	public static final String MORE_GAMES_PAGE = "http://www.moregames.example/android/moregames/applist/com.example.game";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(MORE_GAMES_PAGE);
	}

}
