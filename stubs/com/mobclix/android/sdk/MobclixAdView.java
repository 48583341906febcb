// Stand-in of the ad SDK for this build: no ads are fetched.
package com.mobclix.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain view in the ad's place. Its listener is its Context when that implements
 * MobclixAdViewListener (the activity). Once attached to a window it "loads" at once, and again
 * every REFRESH_MS as the SDK refreshes its ads: onSuccessfulLoad when the device has a network
 * connection, onFailedLoad otherwise. A tap calls onAdClick.
 */
public class MobclixAdView extends View {
	static final long	REFRESH_MS = 30000;
	static final int	UNAVAILABLE = -503;

	private final Runnable load_ = new Runnable() {
		public void run() {
			MobclixAdViewListener l = listener();
			if (l != null) {
				NetworkInfo n = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (n != null && n.isConnected()) {
					l.onSuccessfulLoad(MobclixAdView.this);
				} else {
					l.onFailedLoad(MobclixAdView.this, UNAVAILABLE);
				}
			}
			postDelayed(this, REFRESH_MS);
		}
	};

	public MobclixAdView(Context context) {
		super(context);
	}

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MobclixAdViewListener listener() {
		return getContext() instanceof MobclixAdViewListener ? (MobclixAdViewListener) getContext() : null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(load_);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(load_);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MobclixAdViewListener l = listener();
		if (event.getAction() == MotionEvent.ACTION_UP && l != null) {
			l.onAdClick(this);
		}
		return true;
	}
}
