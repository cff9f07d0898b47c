/*
 * Click handler whose onClick does nothing, so a click on the view it is set on has no effect.
 */
package app.auth;

import android.view.View;

/**
 * 点击无操作
 * 
 */
public final class NoOpClickListener implements View.OnClickListener {
	
	public NoOpClickListener(){
		
	}
	
	@Override
	public final void onClick(View v) {
		
	}

}
