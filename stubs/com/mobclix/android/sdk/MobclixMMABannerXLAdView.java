// Stand-in of the ad SDK for this build: no ads are fetched.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner ad view of the layout (R.id.mobclix_adview); see MobclixAdView.
 */
public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
