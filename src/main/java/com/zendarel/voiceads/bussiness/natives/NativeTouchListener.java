/*
 * Records raw screen coordinates of touches into a NativeAdData and, on finger up, fires its click
 * path: trackClickUrls when a macro tracking URL exists, otherwise reportClick. Nothing fires
 * unless the ad has been exposed.
 */
package com.zendarel.voiceads.bussiness.natives;

import android.view.MotionEvent;
import android.view.View;

class NativeTouchListener implements View.OnTouchListener {
	final NativeAdData owner;
	NativeTouchListener(NativeAdData o) {this.owner=o;}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are relative to the screen, not the view.
			owner.downX = (int) event.getRawX();
			owner.downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			owner.upX = (int) event.getRawX();
			owner.upY = (int) event.getRawY();
			// An unexposed ad records the coordinates but sends no reports.
			if (owner.exposed && owner.hasInteractionUrls()) {
				owner.trackClickUrls();
			} else if (owner.exposed) {
				owner.reportClick();
			}
			break;
		default:
			break;
		}
		// Returning true consumes every touch event, so the view's own touch handling and any
		// click listener on it do not run.
		return true;
	}

}
