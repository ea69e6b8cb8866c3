package com.zalbelio.l1formaticien.library.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads folio covers (Folio.getCoverUrl()) off the UI thread, most urgent first, and keeps them in
 * a memory cache keyed by URL. Callbacks run on the UI thread.
 */
@Singleton
public class FolioPreviewProvider {

	public interface PreviewCallback {
		void onPreviewLoaded(String coverUrl, Bitmap preview);
	}

	private static final int TIMEOUT_MS = 15000;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	ThreadUtils _threadUtils;

	/** Covers by URL, sized in bytes: an eighth of the heap */
	private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** Requests not finished yet, by URL; the queued ones are also in _queue. Guarded by this. */
	private final Map<String, Request> _pending = new HashMap<String, Request>();
	private final PriorityQueue<Request> _queue = new PriorityQueue<Request>();

	/** Each queued request executes one of these, which loads the most urgent request left */
	private final Runnable _loadNext = new Runnable() {
		@Override
		public void run() {
			final Request request;
			synchronized (FolioPreviewProvider.this) {
				request = _queue.poll();
			}
			if (request == null) {
				return;
			}
			final Bitmap preview = load(request.url);
			synchronized (FolioPreviewProvider.this) {
				_pending.remove(request.url);
				if (preview != null) {
					_cache.put(request.url, preview);
				}
			}
			if (preview != null && !request.callbacks.isEmpty()) {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (PreviewCallback callback : request.callbacks) {
							callback.onPreviewLoaded(request.url, preview);
						}
					}
				});
			}
		}
	};

	@Inject
	public FolioPreviewProvider() {
	}

	/**
	 * Returns the cached cover of the folio, or null after queueing its load; the callback (may be
	 * null) then gets the cover once loaded. A folio without a cover URL gets null.
	 */
	public synchronized Bitmap getPreview(Folio folio, PreviewLoadPriority priority, PreviewCallback callback) {
		String url = folio.getCoverUrl();
		if (url == null) {
			return null;
		}
		Bitmap preview = _cache.get(url);
		if (preview != null) {
			return preview;
		}
		Request request = _pending.get(url);
		if (request == null) {
			request = new Request(url, priority);
			_pending.put(url, request);
			_queue.add(request);
			_executor.execute(_loadNext);
		} else if (priority.compareTo(request.priority) < 0 && _queue.remove(request)) {
			// Still waiting: move it up
			request.priority = priority;
			_queue.add(request);
		}
		if (callback != null && !request.callbacks.contains(callback)) {
			request.callbacks.add(callback);
		}
		return null;
	}

	/** Queues the covers of these folios that are not cached yet */
	public void preload(List<Folio> folios, PreviewLoadPriority priority) {
		for (Folio folio : folios) {
			getPreview(folio, priority, null);
		}
	}

	private Bitmap load(String url) {
		InputStream in = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			in = connection.getInputStream();
			Bitmap preview = BitmapFactory.decodeStream(in);
			if (preview == null) {
				DpsLog.w(DpsLogCategory.LIBRARY, "Preview is not an image: %s", url);
			}
			return preview;
		} catch (IOException e) {
			DpsLog.w(DpsLogCategory.LIBRARY, e, "Cannot load preview %s", url);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static class Request implements Comparable<Request> {
		final String url;
		PreviewLoadPriority priority;
		/** Written under the provider's lock, read once the request left _pending */
		final List<PreviewCallback> callbacks = new ArrayList<PreviewCallback>();

		Request(String url, PreviewLoadPriority priority) {
			this.url = url;
			this.priority = priority;
		}

		@Override
		public int compareTo(Request other) {
			return priority.compareTo(other.priority);
		}
	}
}
