/*
 * Shows the now-playing screen: title, singer, cover art, a favourite icon and a mode button, all
 * read from the shared MusicStauts state. onCreateView runs the BaseFragment steps in order:
 * inflate, look up views, bind data, attach listeners. refreshMusicView is the one routine that
 * copies the current track into the views. The main-looper uiHandler, handed out through
 * getUiHandler, lets other code trigger that refresh, auto-hide the volume bar or show a toast.
 * rootView doubles as a liveness flag and is cleared in onDestroyView, so late refreshes do
 * nothing.
 */
package elmero.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.ListViewDrawableListener;
import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.bean.PlayMode;
import elmero.music.db.MusicDBTool;
import elmero.music.param.MusicStauts;
import elmero.music.widget.VerticalSeekBar;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;

	private ImageView picView;

	private TextView musicNameView, singerView;

	private ImageButton volumeButton,
			playModeButton, sleepButton, favButton;
	private IViewDrawableLoader imageLoader;
	VerticalSeekBar volumeSeekBar;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView reads rootView, so inflation must come first; refreshMusicView runs from both
		// findView and bindData, so a new view is filled twice.
		rootView = this.inflateView(inflater);
		findView();
		bindData();
		addEvent();
		return rootView;
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		// With a null parent, the layout's root layout params are not resolved against the
		// container.
		return inflater.inflate(R.layout.pluginmusic_home_content, null);
	}

	@Override
	protected void findView() {
		picView = (ImageView) rootView.findViewById(R.id.home_pic);
		musicNameView = (TextView) rootView.findViewById(R.id.home_music);
		singerView = (TextView) rootView.findViewById(R.id.home_singer);
		volumeButton = (ImageButton) rootView.findViewById(R.id.home_volume);
		favButton = (ImageButton) rootView.findViewById(R.id.home_fav);
		sleepButton = (ImageButton) rootView.findViewById(R.id.home_sleep);
		playModeButton = (ImageButton) rootView
				.findViewById(R.id.home_playmode);

		imageLoader = new ViewDrawableLoader(this.getActivity(),
				new ListViewDrawableListener(320, 320));
		// The sleep button shows the current play mode's icon; a null mode leaves the layout's
		// default image.
		PlayMode m = MusicStauts.getInstance(
				getActivity().getApplicationContext()).getCurMode();
		if (m != null) {
			sleepButton.setImageResource(m.getImgId());
		}
		volumeSeekBar = (VerticalSeekBar) rootView
				.findViewById(R.id.home_volume_SeekBar);
		refreshMusicView();
	}

	@Override
	protected void bindData() {
		refreshMusicView();
	}

	@Override
	protected void addEvent() {
		favButton.setOnClickListener(this);
		playModeButton.setOnClickListener(this);
		sleepButton.setOnClickListener(this);
		volumeButton.setOnClickListener(this);
	}

	@Override
	public Handler getUiHandler() {
		return uiHandler;
	}
	
	Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1000 re-reads the current track into the views.
                case 1000:
                	refreshMusicView();
                    break;
                case 1:
                	// hide the volume bar once it is no longer being touched
                	if (!volumeSeekBar.isPressed()) {
                		volumeSeekBar.setVisibility(View.INVISIBLE);
                	} else {
                		// While the bar is still pressed, the check is re-posted one second later,
                		// so the bar stays until a check finds it released.
                		uiHandler.sendEmptyMessageDelayed(1, 1000);
                	}
                	break;
                case 2:
                    String msgstr = (String) msg.obj;
                    // Message 2 carries a String in obj; null, empty or the literal "null" falls
                    // back to the not-logged-in text, and the view is refreshed either way.
                    if (msgstr != null && !msgstr.equals("") && !msgstr.equalsIgnoreCase("null")) {
                        Toast.makeText(getActivity(), msgstr,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "用户未登录",
                                Toast.LENGTH_SHORT).show();
                    }
                    refreshMusicView();
                    break;
                default:
                    break;
            }
        }
    };
	
	public static boolean checkLoginState(Context context) {
	    return false;
	}
	@Override
	public void onClick(View v) { 
		int id = v.getId();
		if (id == R.id.home_fav) {
			if (!NetworkManager.isNetworkAvailable(getActivity())) {
			    Toast.makeText(getActivity(), "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.home_sleep) {
			// The mode returned by nextMode supplies both the new icon and the toast text, so the
			// button always matches the mode MusicStauts now holds.
			PlayMode playMode = MusicStauts.getInstance(
					getActivity().getApplicationContext()).nextMode();
			sleepButton.setImageResource(playMode.getImgId());
			ToastUtil.showCommonToast(getActivity(), playMode.getMsg(), Toast.LENGTH_LONG);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing rootView makes refreshMusicView a no-op for handler messages that arrive after
		// the view is gone.
		rootView = null;
	}

	/****************************************************************************
	 * Set Data
	 * 
	 ****************************************************************************/

	final void refreshMusicView() {
		if (rootView != null) {
			
			MusicStauts.getInstance(
					getActivity().getApplicationContext())
					.refershMusicList();
			MusicBean m = MusicStauts.getInstance(
					getActivity().getApplicationContext()).getCurMusic();
			try {
				// Only a track with a non-empty id is looked up in the database. When the stored
				// detail differs, it replaces both the local copy and MusicStauts's current track,
				// so later readers get the database version.
				if (m != null && m.getId() != null && m.getId().length() > 0) {
					MusicBean mm = MusicDBTool.getDetail(getActivity(), m);
					if (mm != null && !m.equals(mm)) {
						m = mm;
						MusicStauts.getInstance(
								getActivity().getApplicationContext()).setCurMusic(mm);
					}
				}
			} catch (Exception e) {
				// A failed lookup is only printed, and the screen falls back to the track already
				// held.
				e.printStackTrace();
			}
		
			// With no current track, the screen shows the app name, an empty singer and the
			// default picture.
			if (m == null) {
				musicNameView.setText(R.string.app_name);
				singerView.setText("");
				picView.setImageResource(R.drawable.pluginmusic_home_df);
			} else {
				AspLog.v("HomeFragment",m.getId()+"="+m.getName()+",music.fav="+m.fav);
				String musicName = m.getName();
				musicNameView.setText(musicName == null ? "未知" : musicName);
				singerView.setText(m.getSinger() == null ? "未知" : m.getSinger());
				if (favButton != null)
				{
					// A fav value of exactly "1" shows the liked icon; null or any other value
					// shows the plain one.
					if (m.fav != null && m.fav.equals("1"))
					{
						favButton.setImageResource(R.drawable.pluginmusic_btn_like1);
					}
					else { 
						favButton.setImageResource(R.drawable.pluginmusic_btn_like);
					}
				}
				// The loader starts only when isMyViewBitmap says the view is not already showing
				// this picture, so repeated refreshes keep the current image instead of flashing
				// the placeholder.
				if (m != null && m.getPic() != null && !ViewDrawableLoader.isMyViewBitmap(picView, m.getPic())) {
					picView.setImageResource(R.drawable.pluginmusic_home_df);
					imageLoader.startImageLoader(picView, m.getPic(), null, true);
				} else {
					// A null picture resets to the default image; a picture already displayed is
					// left untouched.
					if (m != null && m.getPic() == null)
					{
						picView.setImageResource(R.drawable.pluginmusic_home_df);
					}
				}
			}
		}
	}
}
