package com.zalbelio.l1formaticien.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Orders preview loads: covers in view before preloads, then the most recent request first (the
 * covers requested last are the ones on screen now).
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

	/** Why a preview is wanted, most urgent first */
	public enum LoadReason { IN_VIEW, PRELOAD }

	private static final AtomicLong _sequence = new AtomicLong();

	private final LoadReason _reason;
	private final long _order;

	private PreviewLoadPriority(LoadReason reason, long order) {
		_reason = reason;
		_order = order;
	}

	@Override
	public int compareTo(PreviewLoadPriority other) {
		int byReason = _reason.compareTo(other._reason);
		return byReason != 0 ? byReason : Long.compare(other._order, _order);
	}

	/** Hands out priorities of one reason, each newer than the last */
	public static class PreviewLoadPriorityGenerator {
		private final LoadReason _reason;

		public PreviewLoadPriorityGenerator(LoadReason reason) {
			_reason = reason;
		}

		public PreviewLoadPriority next() {
			return new PreviewLoadPriority(_reason, _sequence.incrementAndGet());
		}
	}
}
