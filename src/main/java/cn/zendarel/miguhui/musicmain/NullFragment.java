/*
 * Supplies a fragment with no content. inflateView returns null, the find, bind and event hooks do
 * nothing, and getUiHandler returns null, so callers must handle a null view and a null handler.
 */
package cn.zendarel.miguhui.musicmain;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import elmero.music.fragment.BaseFragment;

public class NullFragment extends BaseFragment {

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void addEvent() {
    }

    public static NullFragment newInstance() {
        return new NullFragment();
    }

    @Override
    public Handler getUiHandler() {
        return null;
    }
}
