/*
 * Wraps a ConditionVariable that a waiting thread blocks on until release opens it.
 */
package elmero.download;

import android.os.ConditionVariable;

final class CompletionSignal {

	ConditionVariable condition = new ConditionVariable();
	int count = 0;

	/**
	 * Opens the condition while holding its monitor, letting every current and later waiter
	 * through.
	 */
	final void release() {
		synchronized (condition) {
			condition.open();
		}
	}

	@Override
	public final String toString() {
		return Integer.toString(count);
	}

}
