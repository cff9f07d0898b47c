/*
 * Runs on a worker thread: it waits two seconds, then sends the given message with what set to 1,
 * even if the sleep was interrupted.
 */
package app.auth;

import android.os.Message;

final class DelayedMessageTask implements Runnable {

	private Message message;

	DelayedMessageTask(Message message) {
		this.message = message;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e) {
			SdkLog.errorTaggedWithThrowable("ChargeMiguWechatConfirm", e.getLocalizedMessage(),
					e);
		}
		this.message.what = 1;
		this.message.sendToTarget();
	}
}
