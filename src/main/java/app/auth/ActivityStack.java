/*
 * Keeps one process-wide, last-in-first-out record of open activities, so code can reach the
 * topmost one or finish them all at once. Activities are pushed as they are added, then removed or
 * finished later. Every mutator locks the single instance, so callers on different threads see one
 * consistent list.
 */
package app.auth;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
	private ActivityStack() {

	}

	private static ActivityStack instance;

	private Stack <Activity> activities;

	/**
	 * Double-checked creation: the unlocked test skips locking once the instance exists, and the
	 * second test inside the lock stops two racing threads from each creating one.
	 */
	public static ActivityStack getInstance() {
		if (instance == null) {
			synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
			}
		}
		return instance;
	}

	//添加 activity
	public final synchronized void push(Activity activity) {
		// The stack is created on first push, so before any push, peek, finishTop and finishAll
		// just return.
		if (activities == null) {
			activities = new Stack <>();
		}
		activities.add(activity);
	}

	//提取：get
	public final synchronized Activity peek() {
		Activity activity = null;
		if (activities == null || activities.isEmpty()) {
			return null;
		}
		// The last element added is the top of the stack.
		activity = activities.lastElement();
		return activity;
	}

	//删除
	public final synchronized void remove(Activity activity) {
		if (activity == null)
			return;
		activities.remove(activity);
	}

	//删除栈顶
	public final synchronized void finishTop() {
		if (activities == null || activities.isEmpty()) {
			return;
		}
		//1.取得栈顶的Activity
		Activity activity = activities.lastElement();
		//2.结束这个 activity
		if (activity != null) {
			// Finishing comes before removal; remove takes the same lock again, which works
			// because Java monitors are reentrant.
			activity.finish();
			//3.删除
			remove(activity);
		}
	}

	//关闭所有
	public final synchronized void finishAll() {
		if (activities == null) {
			return;
		}
		// Finishes from oldest to newest and skips null slots, then clears the list in one step
		// rather than removing entries during the loop.
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) != null) {
				activities.get(i).finish();
			}
		}
		activities.clear();
	}
}
