/*
 * Hosts a dialog in a fully transparent activity, with its behaviour supplied by a factory class
 * named in the launching intent. Callers build the launch intent with getLaunchMeIntent, which
 * records the factory class name. onCreate instantiates that factory through reflection, passing
 * this activity, and then forwards lifecycle and key events to it. A user's choice travels back as
 * an app-local broadcast sent by sendChoiceBroadIntent. A receiver registered through
 * registerChoiceReceiver must be in place before that broadcast is sent, and it is released with
 * unregisterChoiceReceiver.
 */
package elmero.uiframe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.datafactory.AbstractDialogFactory;
import elmero.uiframe.util.IntentUtil;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

/**
 * 
 * 对话框宿主Activity:
 * <p>
 * 对话框宿主Activity，把对话框独立运行在一个透明Activity之上，对话框数据由指定Factory类进行提供<br>
 * <p>
 * Usage:对于只需要显示在这层独立Activity的对话框，<br>
 * parent Activity启动这层独立Activity：<br>
 * <code>startActivity(DialogDelegateActivity.getLaunchMeIntent(this, factoryClassName));</code>
 * <p>
 * parent Activity获取新Dialog Activity的选择广播：
 * <code>DialogDelegateActivity.registerChoiceReceiver(context, receiver)</code>
 */
public class DialogDelegateActivity extends ActivityV11
{
	/**
	 * Null when no factory was produced; every lifecycle and key method checks it, and the key
	 * methods then fall back to default activity behaviour.
	 */
	private AbstractDialogFactory dialogFactory;
	public static void registerChoiceReceiver(Context context, BroadcastReceiver receiver)
	{
		// The action must stay equal to the one in sendChoiceBroadIntent, or receivers never get
		// choices. Only this app sends it, so other apps may not reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(receiver, new IntentFilter("elmero.download.dialog.choice"), Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			context.registerReceiver(receiver, new IntentFilter("elmero.download.dialog.choice"));
		}
	}
	
	/**
	 * Failures, such as unregistering a receiver that was never registered, are logged at verbose
	 * level and swallowed, so a repeated call does not throw.
	 */
	public static void unregisterChoiceReceiver(Context context, BroadcastReceiver receiver)
	{
		try
		{
			context.unregisterReceiver(receiver);
		} catch (Exception e)
		{
			AspLog.v(DialogDelegateActivity.class.getSimpleName(), "unregisterChoiceReceiver fail ,reason=" + e);
		}
	}
	
	/**
	 * 
	 * 外部获取呈现Dialog的Activity的入口
	 * <p>默认加上FLAG_ACTIVITY_NEW_TASK。如果对话框要被覆盖在其他Activity之上，请修改使用本函数得来的Intent
	 * @param factoryClassName 构造能显示在本宿主Activity之上的dialog的类的类名，
	 * 				该类需有一个以DialogDelegateActivity为参数的构造函数，并为AbstractDialogFactory类型
	 */
	public static Intent getLaunchMeIntent(Context context, String factoryClassName )
	{
		Intent intent = new Intent();
		intent.setClass(context, DialogDelegateActivity.class);
		
		IntentUtil.setContentFactoryClass(intent, factoryClassName);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service or
		// application context, start this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	public static void sendChoiceBroadIntent(Context context, String calling, int choice)
	{
		Intent intent = new Intent("elmero.download.dialog.choice");
		// Limiting delivery to this package keeps the choice within the app, matching the
		// not-exported registration above.
		intent.setPackage(context.getPackageName());
		IntentUtil.setCalling(intent, calling);
		IntentUtil.setDialogChoice(intent, choice);
		context.sendBroadcast(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The named class must have a constructor taking exactly a DialogDelegateActivity, and its
		// onActivityCreate runs before the transparent window attributes below are applied.
		dialogFactory = (AbstractDialogFactory) ReflectHelper.newInstance(IntentUtil.getContentFactoryClass(getIntent()),
				new Class[] {DialogDelegateActivity.class}, new Object[] {this});
		if(dialogFactory!=null)
		{
			dialogFactory.onActivityCreate(savedInstanceState);
		}
		// make the host window fully transparent
		final Window window =  getWindow();
		WindowManager.LayoutParams windowParams= window.getAttributes();
		// Alpha 0 makes the host window itself invisible, so the activity draws nothing the user
		// can see.
		windowParams.alpha = 0f;
		window.setAttributes(windowParams);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View v = new View(this);
		v.setBackgroundResource(android.R.color.transparent);
		// A blank transparent view gives the activity a content view without drawing anything.
		setContentView(v);
	}
	

    @Override
	protected void onDestroy()
    {
    	super.onDestroy();
    	if(dialogFactory!=null)
		{
    		dialogFactory.onActivityDestroy();
		}
    }
    @Override
	protected void onResume()
    {
		super.onResume();
    	if(dialogFactory!=null)
		{
    		dialogFactory.onActivityResume();
		}
    }
    
    @Override
	protected void onPause()
    {
		super.onPause();
    	if(dialogFactory!=null)
		{
    		dialogFactory.onActivityPause();
		}
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When a factory exists, its result alone decides key handling, including the back key,
		// and the default handling is not used.
		return dialogFactory == null?super.onKeyDown(keyCode, event):dialogFactory.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return dialogFactory == null?super.onKeyUp(keyCode, event):dialogFactory.onKeyUp(keyCode, event);
	}
	
}
