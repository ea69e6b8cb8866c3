/*
 * Counts and logs the taps on one overlay. Taps made while its own tracking is disabled are
 * ignored, and disabling does not reset the count.
 */
package com.zalbelio.l1formaticien.analytics.overlays;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

/** Counts the taps on one overlay, only while its own tracking is enabled. */
public class OverlayTracker {
	private final String _overlayId;
	private boolean _ownTrackingEnabled = true;
	private int _tapCount = 0;

	public OverlayTracker(String overlayId) {
		_overlayId = overlayId;
	}

	public void setOwnTrackingEnabled(boolean enabled) {
		_ownTrackingEnabled = enabled;
	}

	public void trackTap() {
		if (_ownTrackingEnabled) {
			// The count starts at 0, so the first counted tap logs 1.
			_tapCount++;
			DpsLog.d(DpsLogCategory.ANALYTICS, "OverlayTracker: tap %d on overlay %s", _tapCount, _overlayId);
		}
	}

	public int getTapCount() {
		return _tapCount;
	}
}
