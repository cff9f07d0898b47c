/*
 * Hosts the order-authentication list screen, drawn with a transparent background and its title
 * bar hidden until list data is first bound, then shown with a white background. Post-create and
 * new-intent events are forwarded to the list data factory when it is a
 * BaseOrderAuthenDataFactory. That factory is looked up again before each forward.
 */
package cn.zendarel.miguhui.order.datafactory;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewStub;

import cn.zendarel.miguhui.R;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class MyOrderAutherActivity extends ListBrowserActivity{

	private BaseOrderAuthenDataFactory mBaseOrderAuthenDataFactory ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureDataFactory();
		hideNormalView();
	}
	
	/**
	 * Leaves the field null when the factory is missing or of another type, so every caller checks
	 * for null before using it.
	 */
	private void ensureDataFactory() {
		if (getListDataFactory() != null
				&& getListDataFactory() instanceof BaseOrderAuthenDataFactory) {
			mBaseOrderAuthenDataFactory = (BaseOrderAuthenDataFactory) getListDataFactory();
		} else {
			mBaseOrderAuthenDataFactory = null;
		}
	}
	
	@Override
	protected void overrideIndicatorLayout(ViewStub indicatorStub) {
		// ViewStub.inflate throws when the stub has no parent, so a detached stub is first added
		// to frameView.
		if (indicatorStub != null) {
			if (indicatorStub.getParent() == null) {
				frameView.addView(indicatorStub);
			}
			// The layout must be set before inflate, which replaces the stub in its parent with
			// this loading layout.
			indicatorStub.setLayoutResource(R.layout.migu_dlg_loading_layout);
			indicatorStub.inflate();
		}
	}

	/**
	 * Both view toggles go through runOnUiThread, so they can be called from any thread.
	 */
	protected void recoverNormalView() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showTitleBar();
				setBackgroundColor(Color.WHITE);
				
			}
		});
	}
	protected void hideNormalView() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideTitleBar();
				setBackgroundColor(Color.TRANSPARENT);
				
			}
		});
	}
	@Override
	protected void onDataBound(List<AbstractListItemData> items,
			boolean cacheOnly, boolean doneLoading) {
		super.onDataBound(items, cacheOnly, doneLoading);
		recoverNormalView();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The factory sees post-create before the superclass handles it.
		ensureDataFactory();
		if(mBaseOrderAuthenDataFactory != null){
			mBaseOrderAuthenDataFactory.onActivityPostCreate(savedInstanceState);
		}
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ensureDataFactory();
		if (mBaseOrderAuthenDataFactory != null) {
			mBaseOrderAuthenDataFactory.onActivityNewIntent(intent);
		} 
	}
}
