// Stand-in of the ad SDK for this build: no ads are fetched.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain view in the ad's place. Its listener is its Context when that implements
 * MobclixAdViewListener (the activity). Once attached to a window it "loads" at once and calls
 * onSuccessfulLoad; a tap calls onAdClick.
 */
public class MobclixAdView extends View {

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
		post(new Runnable() {
			public void run() {
				MobclixAdViewListener l = listener();
				if (l != null) {
					l.onSuccessfulLoad(MobclixAdView.this);
				}
			}
		});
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
