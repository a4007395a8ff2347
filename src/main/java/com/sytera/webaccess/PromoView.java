/*
 * Full-screen overlay holding the ad's image, scaled by heightRatio and placed at the fractions
 * xPos and yPos. It sets GdxActivity.showingPromo on creation. close detaches the image and the
 * overlay from holder and clears the flag.
 */
package com.sytera.webaccess;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sytera.activities.GdxActivity;

/**
 * Full-screen promo over the game. A tap on the ad image opens its link, a tap anywhere closes it.
 */
public class PromoView extends RelativeLayout {

	private final DynamicAdData ad;
	private final Context linkContext;
	private final ViewGroup holder;

	public PromoView(int wt, int ht, float xPos, float yPos, Context context,
			DynamicAdData ad, float heightRatio, Context linkContext,
			ViewGroup holder) {
		super(context);
		this.ad = ad;
		this.linkContext = linkContext;
		this.holder = holder;

		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// Placed as GdxActivity's showAdHandler places a dynamic ad: 0 is flush left or top, 1
		// flush right or bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (ad.bm.getWidth() * heightRatio),
				(int) (ad.bm.getHeight() * heightRatio));
		// The margin is the free space times the fraction: with width 480, a bitmap 200 wide and a
		// ratio of 1.5, the image is 300 wide, and xPos 0.5 gives (480 - 300) * 0.5 = 90, which
		// centres it.
		params.leftMargin = (int) ((wt - ad.bm.getWidth() * heightRatio) * xPos);
		params.topMargin = (int) ((ht - ad.bm.getHeight() * heightRatio) * yPos);
		ad.img.setLayoutParams(params);

		// The image's own listener handles a tap on it, so the overlay's close-only listener does
		// not also fire.
		ad.img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAd();
				close();
			}
		});
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});

		addView(ad.img);
		GdxActivity.showingPromo = true;
	}

	private void openAd() {
		Uri uri = ad.adurl.startsWith("http://") ? Uri.parse(ad.adurl) : Uri
				.parse("market://details?id=" + ad.adurl);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		linkContext.startActivity(myIntent);
	}

	/**
	 * Takes the image out so the next promo can reuse it.
	 */
	private void close() {
		removeView(ad.img);
		holder.removeView(this);
		GdxActivity.showingPromo = false;
	}

}
