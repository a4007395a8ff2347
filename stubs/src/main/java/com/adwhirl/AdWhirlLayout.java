/*
 * Stand-in for the AdWhirl ad network's banner, which can't be had here. It is a plain banner of
 * fixed height with the word "Ad", so showing, hiding and moving it can be seen. It fetches nothing.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdWhirlLayout extends TextView {

	/**
	 * The key is ignored here, where the real layout uses it to fetch its ad settings.
	 */
	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density),
				(int) (50 * density)));
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

}
