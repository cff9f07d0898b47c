package com.ixnodor.agent.app.mobile.events;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Follows the user's session: a session starts with the main activity's onCreate or after 30 s
 * without activity; each lifecycle step and updateTime keep it alive. The session id and its
 * last activity are kept in preferences ("ixnodor_session").
 */
public class SessionObserver {
    static final long SESSION_GAP = 30 * 1000L;
    private String sessionId;
    private long lastTime;
    private int steps;
    private SharedPreferences prefs;

    public synchronized void addActivityLifecycleEvent(Context context, boolean isMainActivity, String className,
            String methodName, long time) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("ixnodor_session", Context.MODE_PRIVATE);
        }
        boolean fresh = sessionId == null || (isMainActivity && "onCreate".equals(methodName))
                || time - lastTime > SESSION_GAP;
        if (fresh) {
            sessionId = Long.toString(time, 36) + "-" + Long.toString(System.nanoTime() & 0xffffff, 36);
            steps = 0;
        }
        steps++;
        lastTime = time;
        prefs.edit().putString("session_id", sessionId).putLong("last_time", time).putInt("steps", steps)
                .putString("last_page", className + "." + methodName).apply();
    }

    public synchronized void updateTime() {
        lastTime = com.ixnodor.agent.app.util.IxnodorTimer.getIxnodorTimeMilli();
        if (prefs != null) {
            prefs.edit().putLong("last_time", lastTime).apply();
        }
    }

    public synchronized String getSessionId() {
        return sessionId;
    }
}
