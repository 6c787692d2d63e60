/*
 * Plays a shrinking scale animation on a given view for a given number of milliseconds.
 */
package com.calritec.idsi.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ZoomAnimation {

	Context context;

	public ZoomAnimation(Context context) {
		this.context = context;
	}

	// shrinks the view from full size to nothing around its centre
	public void zoomReverse(View view, long duration) {
		ScaleAnimation zoom = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoom.setDuration(duration);
		// fillAfter is not set, so the view snaps back to full size once the animation ends.
		view.startAnimation(zoom);
	}
}
