package elmero.imageloader;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the scroll state of the browser lists, so image loads can wait while a list flings.
 * States are those of AbsListView and RecyclerView: 0 idle, 1 touch scroll, 2 fling.
 */
public class FlingObserver {
    public interface IFlingListener {
        void onScrollStart(int direction);

        void onFlingEnd();
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_FLING = 2;

    private static FlingObserver sInstance;

    private final List<IFlingListener> mListeners = new ArrayList<IFlingListener>();
    private int mScrollState = SCROLL_STATE_IDLE;

    public static synchronized FlingObserver getInstance() {
        if (sInstance == null) {
            sInstance = new FlingObserver();
        }
        return sInstance;
    }

    public synchronized void addFlingListener(IFlingListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeFlingListener(IFlingListener listener) {
        mListeners.remove(listener);
    }

    public synchronized boolean isFling() {
        return mScrollState == SCROLL_STATE_FLING;
    }

    public void onScrollStateChanged(View view, int scrollState) {
        List<IFlingListener> listeners;
        int oldState;
        synchronized (this) {
            oldState = mScrollState;
            mScrollState = scrollState;
            listeners = new ArrayList<IFlingListener>(mListeners);
        }
        if (oldState == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE) {
            for (IFlingListener l : listeners) {
                l.onScrollStart(scrollState);
            }
        } else if (oldState != SCROLL_STATE_IDLE && scrollState == SCROLL_STATE_IDLE) {
            for (IFlingListener l : listeners) {
                l.onFlingEnd();
            }
        }
    }
}
