package app.auth;

import android.os.Message;

final class DelayedMessageTask implements Runnable {

	private Message message;

	DelayedMessageTask(Message paramMessage) {
		this.message = paramMessage;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException localInterruptedException) {
			SdkLog.errorTaggedWithThrowable("ChargeMiguWechatConfirm", localInterruptedException.getLocalizedMessage(),
					localInterruptedException);
		}
		this.message.what = 1;
		this.message.sendToTarget();
	}
}
