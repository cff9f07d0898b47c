package elmero.music.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A timer of the playing song: while started, it sends an empty message to every added handler
 * once each interval.
 */
public class RunnableUtil {

	private static final long INTERVAL = 1000;

	private static RunnableUtil instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Handler> handlers = new ArrayList<Handler>();
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			synchronized (handlers) {
				for (Handler h : handlers) {
					h.sendEmptyMessage(0);
				}
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	private RunnableUtil() {
	}

	public static synchronized RunnableUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RunnableUtil();
		}
		return instance;
	}

	public void addHandler(Handler h) {
		synchronized (handlers) {
			if (h != null && !handlers.contains(h)) {
				handlers.add(h);
			}
		}
	}

	public void removHandler(Handler h) {
		synchronized (handlers) {
			handlers.remove(h);
		}
	}

	public void start() {
		if (!running) {
			running = true;
			handler.postDelayed(tick, INTERVAL);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
