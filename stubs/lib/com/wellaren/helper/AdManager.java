/*
 * Stand-in for the ad service: shows a plain placeholder banner, with no network.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class AdManager
{
	private final Activity activity;

	public AdManager(Activity activity)
	{
		this.activity = activity;
	}

	public void showAd(ViewGroup container)
	{
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(255, 224, 130));
		container.removeAllViews();
		container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * activity.getResources().getDisplayMetrics().density));
	}
}
