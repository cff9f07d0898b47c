/*
 * Waits two seconds and then sends the given message with code 1, even if the sleep is
 * interrupted.
 */
package app.auth;

import android.os.Message;

final class WechatResultRunnable implements Runnable
{
	private Message message;
	
	WechatResultRunnable(Message message)
	{
		this.message = message;
	}
	
	@Override
	public final void run()
	{
		try
		{
			Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{
			SdkLog.errorTaggedWithThrowable("WechatConfirm", e.getLocalizedMessage(), e);
		}
		message.what = 1;
		message.sendToTarget();
	}
}
