/*
 * Defers image loads requested during scrolling and starts them later in one batch.
 * startImageLoader wraps each request in an EnqueueTask that runs on the handler's thread. That
 * task merges the request into the shared pending list, registers for fling events and schedules
 * PendingFlushTask one second out. PendingFlushTask drains the list and hands each entry to the
 * wrapped IViewDrawableLoader, either when the delay expires, when onFlingEnd fires, or at once
 * through stopFling.
 */
package elmero.imageloader;

import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import elmero.loader.dataloader.IHttpHeaderMaker;

public class FlingDrawableLoader implements FlingObserver.IFlingListener {
    IViewDrawableLoader viewLoader;
    /**
     * Shared queue of deferred requests, holding at most one entry per view and background flag as
     * merged by EnqueueTask.
     */
    List<PendingLoad> pending;
    Handler handler;
    /**
     * One instance is reused so that removeCallbacks can cancel a previously scheduled flush
     * before another is posted.
     */
    PendingFlushTask flushTask;

    static final class PendingLoad {
        View view;
        String url;
        IHttpHeaderMaker headerMaker;
        boolean cacheable;
        boolean background;

        PendingLoad(View view, String url, IHttpHeaderMaker headerMaker,
                boolean cacheable, boolean background) {
            this.view = view;
            this.url = url;
            this.headerMaker = headerMaker;
            this.cacheable = cacheable;
            this.background = background;
        }
    }

    final static class PendingFlushTask implements Runnable {
        private FlingDrawableLoader loader;

        PendingFlushTask(FlingDrawableLoader outer) {
            this.loader = outer;
        }

        @Override
        public final void run() {
            // Moving every entry to a local list empties pending before any loader call starts.
            List<PendingLoad> loads = new ArrayList<PendingLoad>();
            IViewDrawableLoader viewLoader = loader.viewLoader;
            while (loader.pending.size() > 0) {
                loads.add(loader.pending.remove(0));
            }
            
            for (PendingLoad load : loads) {
                if (load.background) {
                    viewLoader.startBackgroundImageLoader(load.view, load.url, load.headerMaker, load.cacheable);
                } else {
                    viewLoader.startImageLoader(load.view, load.url, load.headerMaker, load.cacheable);
                }
            }
        }
    }

    final static class EnqueueTask implements Runnable {
        private FlingDrawableLoader loader;
        private PendingLoad request;

        EnqueueTask(FlingDrawableLoader outer, PendingLoad l) {
            this.loader = outer;
            this.request = l;
        }

        @Override
        public final void run() {
            List<PendingLoad> requests = loader.pending;
            Handler handler = loader.handler;
            PendingFlushTask flush = loader.flushTask;
            
            boolean viewPending = false;
            for (Iterator<PendingLoad> it = requests.iterator(); it.hasNext();) {
                PendingLoad l = it.next();
                // Entries match only when both the view and the background flag are the same, so
                // one view can have a foreground and a background request queued together.
                if (request.view != l.view
                        || request.background != l.background) {
                    continue;
                }
                viewPending = true;
                // A newer request for the same slot overwrites the queued url, header maker and
                // cacheable flag instead of adding a second load, so only the latest image is
                // fetched.
                l.url = request.url;
                l.headerMaker = request.headerMaker;
                l.cacheable = request.cacheable;
                break;
            }
            if (!viewPending) {
                requests.add(request);    
            }
            FlingObserver.getInstance().addFlingListener(loader);
            // startImageLoader cancels the flush before each enqueue, so every new request pushes
            // the batch back; requests at 0 ms and 600 ms flush at about 1600 ms unless the fling
            // ends first.
            handler.postDelayed(flush, 1000);
        }
    }

    public FlingDrawableLoader(IViewDrawableLoader viewLoader, Handler handler) {
        this.viewLoader = viewLoader;
        this.handler = handler;
        this.pending = new ArrayList<PendingLoad>();
        this.flushTask = new PendingFlushTask(this);
    }

    @Override
    public void onScrollStart(int direction) {

    }

    @Override
    public void onFlingEnd() {
        // Dropping the delayed flush and posting it right away starts the batch as soon as
        // scrolling ends, without a second run when the delay would have expired.
        handler.removeCallbacks(flushTask);
        handler.post(flushTask);
        FlingObserver.getInstance().removeFlingListener(this);
    }

    public void startImageLoader(View view, String url, IHttpHeaderMaker headerMaker, boolean cacheable, boolean background) {
        PendingLoad task = new PendingLoad(view, url, headerMaker, cacheable, background);
        EnqueueTask enqueue = new EnqueueTask(this, task);
        handler.removeCallbacks(flushTask);

        // Runs the enqueue inline when already on the handler's thread, otherwise posts it there.
        if (isOnHandlerThread()) {
            enqueue.run();
        } else {
            handler.post(enqueue);
        }
    }

    public void stopFling() {
        handler.removeCallbacks(flushTask);
        if (isOnHandlerThread()) {
            flushTask.run();
        } else {
            handler.post(flushTask);
        }
    }

    public void stopFlingView(View theView, boolean background, String url) {
        handler.removeCallbacks(flushTask);

        List<PendingLoad> theList = pending;
        for (Iterator<PendingLoad> it = theList.iterator(); it.hasNext();) {
            PendingLoad load = it.next();
            // A matching entry stays queued when the given url equals the view's tag, read as a
            // String; otherwise it is removed, including when url is null.
            if (load.view == theView && load.background == background) {
                // found the load
                String tag = (String) theView.getTag();
                // if the tag is not changed just leave as it is.
                if (url != null && url.equals(tag)) {
                    continue;
                }
                it.remove();
            }
        }
        // The flush was cancelled above, so it is rescheduled only while requests remain.
        if (theList.size() > 0) {
            handler.postDelayed(flushTask, 1000);
        }
    }

    private boolean isOnHandlerThread() {
        // Compares thread ids to tell whether the caller is on the thread of the looper that owns
        // the handler.
        return Thread.currentThread().getId() == handler.getLooper()
                .getThread().getId();
    }
};
