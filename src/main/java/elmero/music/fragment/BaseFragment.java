/*
 * Fixes the build steps each screen fragment implements, plus the main-thread handler other code
 * uses to prompt refreshes.
 */
package elmero.music.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseFragment extends Fragment {

	protected abstract View inflateView(LayoutInflater inflater);
	protected abstract void findView();
	protected abstract void bindData();
	protected abstract void addEvent();
	public abstract Handler getUiHandler();
	
}
