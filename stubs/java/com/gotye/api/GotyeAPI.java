/*
 * Stand-in for the Gotye chat SDK's API (the chat SDK and its service can't be had here). It keeps, in this
 * process, the logged-in user, the open session and each target's messages. A message sent to a
 * customer-service target is marked sent (onSendMessage) and answered by that service: the reply,
 * from the service's id to the user, repeats what it was given (onReceiveMessage). A voice talk
 * shorter than a second is refused, as the service refuses it. Callbacks run on the main thread.
 */
package com.gotye.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class GotyeAPI {
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_LOGIN = 1;
    public static final int CODE_TOO_SHORT = 2;
    static final String REPLY_PREFIX = "客服已收到：";

    private static GotyeAPI instance;
    private static final AtomicLong NEXT_USER_ID = new AtomicLong(100000);

    private final List<GotyeDelegate> listeners = new CopyOnWriteArrayList<GotyeDelegate>();
    private final Map<Long, List<GotyeMessage>> history = new HashMap<Long, List<GotyeMessage>>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private GotyeUser loginUser;
    private GotyeChatTarget session;
    private GotyeChatTarget talkTarget;
    private long talkStart;

    public static synchronized GotyeAPI getInstance() {
        if (instance == null) {
            instance = new GotyeAPI();
        }
        return instance;
    }

    public void addListener(GotyeDelegate d) {
        listeners.add(d);
    }

    public void removeListener(GotyeDelegate d) {
        listeners.remove(d);
    }

    public synchronized int login(String name) {
        loginUser = new GotyeUser(NEXT_USER_ID.getAndIncrement(), name);
        final GotyeUser user = loginUser;
        post(new Call() {
            public void on(GotyeDelegate d) {
                d.onLogin(CODE_OK, user);
            }
        });
        return CODE_OK;
    }

    public synchronized int logout() {
        loginUser = null;
        session = null;
        post(new Call() {
            public void on(GotyeDelegate d) {
                d.onLogout(CODE_OK);
            }
        });
        return CODE_OK;
    }

    /** 1 when a user is logged in, else 0. */
    public synchronized int isOnline() {
        return loginUser != null ? 1 : 0;
    }

    public synchronized GotyeUser getLoginUser() {
        return loginUser;
    }

    public synchronized void activeSession(GotyeChatTarget target) {
        session = target;
    }

    public synchronized void deactiveSession(GotyeChatTarget target) {
        if (session == target) {
            session = null;
        }
    }

    /** The target's messages; with more=true the earlier ones, of which this service keeps none (null). */
    public synchronized List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean more) {
        if (more) {
            return null;
        }
        return new ArrayList<GotyeMessage>(list(target));
    }

    public synchronized int sendMessage(final GotyeMessage message) {
        if (loginUser == null) {
            message.status = GotyeMessageStatus.GotyeMessageStatusSendingFailed;
            post(new Call() {
                public void on(GotyeDelegate d) {
                    d.onSendMessage(CODE_NOT_LOGIN, message);
                }
            });
            return CODE_NOT_LOGIN;
        }
        message.status = GotyeMessageStatus.GotyeMessageStatusSent;
        list(message.getReceiver()).add(message);
        post(new Call() {
            public void on(GotyeDelegate d) {
                d.onSendMessage(CODE_OK, message);
            }
        });
        if (message.getReceiver() instanceof GotyeCustomerService) {
            GotyeChatTarget service = message.getReceiver();
            String said = message.getType() == GotyeMessageType.GotyeMessageTypeText ? message.getText()
                    : message.getType() == GotyeMessageType.GotyeMessageTypeImage ? "[图片]" : "[语音]";
            final GotyeMessage reply = new GotyeMessage(new GotyeUser(service.getId(), service.getName()),
                    message.getSender(), GotyeMessageType.GotyeMessageTypeText, REPLY_PREFIX + said, null);
            reply.status = GotyeMessageStatus.GotyeMessageStatusUnread;
            list(service).add(reply);
            post(new Call() {
                public void on(GotyeDelegate d) {
                    d.onReceiveMessage(reply);
                }
            });
        }
        return CODE_OK;
    }

    public int downloadMediaInMessage(final GotyeMessage message) {
        post(new Call() {
            public void on(GotyeDelegate d) {
                d.onDownloadMediaInMessage(CODE_OK, message);
            }
        });
        return CODE_OK;
    }

    public synchronized int startTalk(final GotyeChatTarget target, WhineMode mode, boolean realtime, final int maxDuration) {
        talkTarget = target;
        talkStart = SystemClock.elapsedRealtime();
        post(new Call() {
            public void on(GotyeDelegate d) {
                d.onStartTalk(CODE_OK, false, 0, target);
            }
        });
        return CODE_OK;
    }

    public synchronized void stopTalk() {
        if (talkTarget == null || loginUser == null) {
            return;
        }
        final long length = SystemClock.elapsedRealtime() - talkStart;
        final GotyeMessage voice = length < 1000 ? null : new GotyeMessage(loginUser, talkTarget,
                GotyeMessageType.GotyeMessageTypeAudio, null, new GotyeMedia(null, null, length));
        talkTarget = null;
        post(new Call() {
            public void on(GotyeDelegate d) {
                d.onStopTalk(voice == null ? CODE_TOO_SHORT : CODE_OK, voice, false);
            }
        });
    }

    /** Records the user's grade of the service session; the service answers nothing. */
    public synchronized int setJudgeService(long serviceId, int grade, String comment) {
        return loginUser == null ? CODE_NOT_LOGIN : CODE_OK;
    }

    private List<GotyeMessage> list(GotyeChatTarget target) {
        List<GotyeMessage> l = history.get(target.getId());
        if (l == null) {
            l = new ArrayList<GotyeMessage>();
            history.put(target.getId(), l);
        }
        return l;
    }

    private interface Call {
        void on(GotyeDelegate d);
    }

    private void post(final Call call) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (GotyeDelegate d : listeners) {
                    call.on(d);
                }
            }
        });
    }
}
