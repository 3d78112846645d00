/*
 * Stand-in for the ad service's banner view, which is not served here. It shows nothing and
 * calls nothing: the app's layout and its loadAd call run, and no ad is ever fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
