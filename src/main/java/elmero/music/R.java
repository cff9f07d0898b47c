package elmero.music;

/**
 * 资源文件类
 *
 */
public final class R {
	public static final class color {
		public static int pluginmusic_btn_scan_bg_p=0x7f070000;
		public static int pluginmusic_color_divider=0x7f070001;
		public static int pluginmusic_mini_bg = 0x7f070002;
		
		public static int default_circle_indicator_fill_color = 0x7f070003;
		
		/**Page indicator*/
		public static int default_circle_indicator_page_color = 0x7f070004;
		public static int default_circle_indicator_stroke_color = 0x7f070005;
	}

	public static final class drawable {
		public static int pluginmusic_blackspace = 0x7f020021;
		public static int pluginmusic_bar_df_2 = 0x7f020020;
		
		public static int pluginmusic_home_df = 0x7f02002f;
		public static int pluginmusic_ic_float = 0x7f020030;
		public static int pluginmusic_btn_like = 0x7f020022;
		public static int pluginmusic_btn_like1 = 0x7f020023;
		public static int pluginmusic_btn_next = 0x7f020024;
		public static int pluginmusic_btn_pause = 0x7f020025;
		public static int pluginmusic_btn_play = 0x7f020026;
		public static int pluginmusic_btn_playlisttype0 = 0x7f020027;
		public static int pluginmusic_btn_playlisttype1 = 0x7f020028;
		public static int pluginmusic_btn_playlisttype2 = 0x7f020029;
		public static int pluginmusic_btn_playlisttype3 = 0x7f02002a;
		public static int pluginmusic_btn_pre = 0x7f02002b;
		public static int pluginmusic_btn_ring = 0x7f02002c;
		public static int pluginmusic_btn_shrink = 0x7f02002d;
		
		public static int pluginmusic_ic_like1_normal = 0x7f020031;
		public static int pluginmusic_ic_like1_press = 0x7f020032;
		public static int pluginmusic_ic_like_normal = 0x7f020033;
		public static int pluginmusic_ic_like_press = 0x7f020034;
		public static int pluginmusic_ic_more = 0x7f020035;
		public static int pluginmusic_ic_next = 0x7f020036;
		public static int pluginmusic_ic_pause = 0x7f020037;
		public static int pluginmusic_ic_play = 0x7f020038;
		public static int pluginmusic_ic_playing = 0x7f020039;
		public static int pluginmusic_ic_playlist0_normal = 0x7f02003a;
		public static int pluginmusic_ic_playlist0_press = 0x7f02003b;
		public static int pluginmusic_ic_playlist1_normal = 0x7f02003c;
		public static int pluginmusic_ic_playlist1_press = 0x7f02003d;
		public static int pluginmusic_ic_playlist2_normal = 0x7f02003e;
		public static int pluginmusic_ic_playlist2_press = 0x7f02003f;
		public static int pluginmusic_ic_playlist3_normal = 0x7f020040;
		public static int pluginmusic_ic_playlist3_press = 0x7f020041;
		public static int pluginmusic_ic_pre = 0x7f020042;
		public static int pluginmusic_ic_radio_checked = 0x7f020043;
		public static int pluginmusic_ic_radio_normal = 0x7f020044;
		public static int pluginmusic_ic_ring = 0x7f020045;
		public static int pluginmusic_ic_ring_p = 0x7f020046;
		public static int pluginmusic_ic_scan = 0x7f020047;
		public static int pluginmusic_ic_shrink = 0x7f020048;
		public static int pluginmusic_ic_shrink_p = 0x7f020049;
		public static int collect_choose_iv = 0x7f020000;
		public static int collect_choose_iv2 = 0x7f020001;
		public static int dl_download_error = 0x7f020006;
		public static int pluginmusic_notiicon = 0x7f02004b;
		public static int dl_icon_notify = 0x7f02000b;
		public static int pluginmusic_notiicon_small = 0x7f02004c;
		public static int pluginmusic_seekbar_style = 0x7f02004d;
		public static int dl_downloadseekbar = 0x7f020009;
		public static int pluginmusic_seekbar_thumd = 0x7f02004e;
		
		public static int pluginmusic_volume_high = 0x7f02004f;
		
		public static int pluginmusic_volume_low = 0x7f020050;
		
		public static int pluginmusic_volume_seekbar_style = 0x7f020051;

		public static int dl_def_dlgicon_download = 0x7f020002;
		public static int dl_download_ani_1 =       0x7f020003;
		public static int dl_download_ani_2 =       0x7f020004;
		public static int dl_download_ani_3 =       0x7f020005;
		public static int dl_downloaded_ani_1 =     0x7f020007;
		public static int dl_downloaded_ani_2 =     0x7f020008;
		public static int dl_downloadseekbar_thumb = 0x7f02000a;

		public static int music_miniplay_bg = 0x7f020019;
		public static int music_miniplay_pause = 0x7f02001a;
		public static int music_mini_play_1 = 0x7f020014;
		public static int music_mini_play_2 = 0x7f020015;
		public static int music_mini_play_3 = 0x7f020016;
		public static int music_mini_play_4 = 0x7f020017;
		
		public static int music_miniplayer_collect_hl=0x7f02001b;
		public static int music_miniplayer_collect_n=0x7f02001c;
		public static int music_miniplayer_play_n=0x7f02001d;
		public static int music_cancel = 0x7f02000c;
		public static int music_cancel_focus = 0x7f02000d;
		public static int pluginmusic_floatwindow_next_icon = 0x7f02002e;
		public static int music_collect_choose_iv = 0x7f02000f;
		public static int music_collect_choose_iv2 = 0x7f020010;
		public static int music_icon_notify = 0x7f020012;
		public static int music_focus = 0x7f020011;
		
		public static int music_mini_play_animation = 0x7f020018;
		
		public static int musicpop_detail_bg1 = 0x7f02001e;
		public static int musicpop_detail_bg2 = 0x7f02001f;
		
		public static int music_main_collect_choose_iv=0x7f020013;
		public static int music_cancel_selector=0x7f02000e;

		public static int pluginmusic_localtitlebar_bg = 0x7f02004a;
	}

	public static final class anim {
		public static int dl_downloaded_notify = 0x7f040000;
		public static int dl_downloading_notify = 0x7f040001;
		
		public static int music_down_animation = 0x7f040002;
		public static int music_push_left_right = 0x7f040003;
		public static int music_push_right_left = 0x7f040004;
		public static int music_up_animation = 0x7f040005;
	}

	public static final class attr {
		public static int vpiCirclePageIndicatorStyle = 0x7f010000;
		public static int centered = 0x7f010001;
		public static int selectedColor = 0x7f010002;
		public static int strokeWidth = 0x7f010003;
		public static int unselectedColor = 0x7f010004;
		public static int fillColor = 0x7f010005;
		public static int pageColor = 0x7f010006;
		public static int radius = 0x7f010007;
		public static int snap = 0x7f010008;
		public static int strokeColor = 0x7f010009;
		public static int roundColor = 0x7f01000a;
		public static int roundProgressColor = 0x7f01000b;
		public static int roundWidth = 0x7f01000c;
		public static int textColor = 0x7f01000d;
		public static int max = 0x7f01000e;
		public static int textIsDisplayable = 0x7f01000f;
		public static int style = 0x7f010010;
	}

	public static final class id {

		public static int control_pic   = 0x7f060018;
		public static int control_status = 0x7f060019;
		public static int control_pre   = 0x7f06001d;
		public static int control_next  = 0x7f06001f;
		public static int control_play  = 0x7f06001e;
		public static int control_ring  = 0x7f06001c;
		public static int control_shrink = 0x7f060017;
		public static int control_dur = 0x7f060015;
		public static int control_cur = 0x7f06001a;
		public static int control_seekBar = 0x7f060016;
		public static int control_iv_div = 0x7f060014;
		public static int control_layout_seekbar = 0x7f060013;
		public static int song_name = 0x7f06001b;
		
		public static int small_linearlayout = 0x7f060011;
		public static int pluginmusic_linear = 0x7f060012;
		public static int musicList_lv = 0x7f060030;
		public static int selectlist_linearlayout = 0x7f060031;
		public static int item_music=0x7f060034;
		public static int item_singer=0x7f060035;
		public static int selecttext_title=0x7f060036;
		public static int item_status=0x7f060032;
		public static int item_more=0x7f060033;
		public static int selecttext_info=0x7f060037;
		public static int selectimage_check=0x7f060038;
		public static int notifi_control_pre=0x7f06000e;
		public static int notifi_control_play=0x7f06000f;
		public static int notifi_control_next=0x7f060010;
		
		public static int roundprogress_view = 0x7f060021;
		public static int music_controlbar_view = 0x7f060020;
		public static int imageview_play = 0x7f060022;
		public static int collect_ib = 0x7f060023;
		public static int playmusic_list_ib = 0x7f060024;
		public static int music_name = 0x7f060025;
		public static int music_singer = 0x7f060026;
		public static int home_volume = 0x7f060027;
		public static int home_playmode = 0x7f060028;
		public static int home_fav = 0x7f060029;
		public static int home_sleep = 0x7f06002a;
		public static int home_volume_SeekBar = 0x7f06002b;
		public static int home_singer = 0x7f06002c;
		public static int home_music = 0x7f06002d;
		public static int home_pic = 0x7f06002e;
		public static int textView1 = 0x7f06002f;
		public static int downloadmessage = 0x7f060003;
		public static int title_name = 0x7f06000d;
		public static int content_text = 0x7f06000c;
		public static int relativelayout = 0x7f06000b;
		public static int image = 0x7f060009;
		public static int layout = 0x7f060008;
		public static int downloadseekbar = 0x7f060007;
		public static int downloadlimitmessage = 0x7f060006;
		public static int btn_ok = 0x7f060005;
		public static int btn_cancel = 0x7f060004;
		public static int cancle_iv = 0x7f06000a;
		public static int tag_music_id = 0x7f060002;

		public static int lyric_name = 0x7f060039;
		public static int lyric_singer = 0x7f06003a;
		public static int lyric_lrc = 0x7f06003b;
		
		public static int FILL = 0x7f060001;
		public static int STROKE = 0x7f060000;
		
		//Indicator
		public static int main_pager = 0x7f06003e;
		public static int main_indicator = 0x7f06003d;
		public static int main_controlBar = 0x7f06003c;
	}

	public static final class layout {
		public static int music_small_notification_layout = 0x7f030003;
		public static int music_notification_layout = 0x7f030002;
		public static int pluginmusic_home_content = 0x7f030006;
		public static int pluginmusic_controlbar = 0x7f030004;
		public static int pluginmusic_controlbar2 = 0x7f030005;
		public static int pluginmusic_music_local_empty = 0x7f03000d;
		public static int pluginmusic_listview_content = 0x7f030007;
		public static int pluginmusic_listview_item = 0x7f030009;
		public static int pluginmusic_listview_dialog = 0x7f030008;
		public static int pluginmusic_listview_selectitem = 0x7f03000a;
		public static int pluginmusic_lyric_content = 0x7f03000b;
		public static int pluginmusic_main_activity = 0x7f03000c;

		public static int dl_downloadconfirm_dialogview = 0x7f030000;
		public static int dl_downloadprogress_dialogview= 0x7f030001;
	}

	public static final class string {

		public static int app_name = 0x7f050019;

		public static int unknown = 0x7f05001c;

		public static int download_login = 0x7f050002;
		public static int download_taskexists = 0x7f050008;
		public static int download_continue = 0x7f050009;
		public static int download_networkunavailable = 0x7f050004;
		public static int download_networkchanged = 0x7f050003;
		public static int download_noresponse = 0x7f05000b;
		
		public static int download_outofstorage = 0x7f05000d;
		public static int download_outofrootstorage = 0x7f05000f;
		public static int download_outofextstorage = 0x7f05000e;
		
		public static int download_createfilefailed = 0x7f050010;
		public static int download_writefilefailed = 0x7f050011;
		public static int download_failed_retry = 0x7f050012;
		public static int download_extstoragestatusexception = 0x7f050013;
		public static int download_failed_getxml = 0x7f050014;
		public static int download_failed_getfile = 0x7f050015;
		public static int download_callservicefailed = 0x7f050016;
		public static int download_finished = 0x7f050018;
		
		public static int download_wait4wifi_added=0x7f050017;
		public static int no_curMusic=0x7f05001b;
		
		public static int local_not_exist=0x7f05001a;
		
		public static int nolimit =0x7f050001;//不限次
		public static int default_limit =0x7f050000;//剩余下载次数N次
		public static int download_networkmode =0x7f05000a;
		public static int download_nofilename =0x7f050007;
		public static int download_nolength =0x7f05000c;
		public static int download_errorreponsecode =0x7f050005;
		public static int download_urlisnull =0x7f050006;
	}

	public static final class dimen {

		public static int default_circle_indicator_radius = 0x7f0a0000;

		public static int default_circle_indicator_stroke_width = 0x7f0a0001;

		public static int dp_0 = 0x7f0a000d;
		public static int dp_1 = 0x7f0a000e;
		public static int dp_2 = 0x7f0a000f;
		public static int dp_4 = 0x7f0a0010;
		public static int dp_8 = 0x7f0a0011;
		public static int dp_16 = 0x7f0a0012;
		public static int dp_24 = 0x7f0a0013;
		public static int dp_32 = 0x7f0a0014;
		public static int dp_40 = 0x7f0a0018;
		public static int dp_48 = 0x7f0a000c;
		public static int dp_56 = 0x7f0a001b;
		public static int dp_64 = 0x7f0a0019;
		public static int dp_72 = 0x7f0a001c;
		public static int dp_80 = 0x7f0a0017;
		public static int dp_88 = 0x7f0a0016;
		public static int dp_96 = 0x7f0a0015;
		public static int dp_120 = 0x7f0a001a;
		public static int dp_128 = 0x7f0a001d;
		public static int dp_136 = 0x7f0a001e;
		public static int dp_144 = 0x7f0a001f;
		public static int dp_240 = 0x7f0a0020;
		public static int size_22 = 0x7f0a0021;
		public static int size_16 = 0x7f0a0025;
		public static int size_14 = 0x7f0a0023;
		public static int size_20 = 0x7f0a0026;
		public static int size_18 = 0x7f0a0022;
		public static int size_12 = 0x7f0a0024;
		public static int controllbar_scroll = 0x7f0a0027;
		public static int music_song_detail_header_paddingtop = 0x7f0a0006;
		public static int music_song_detail_header_paddingleft = 0x7f0a0007;
		public static int music_song_detail_header_paddingright = 0x7f0a0008;
		public static int music_song_detail_header_pic_paddingbottom = 0x7f0a0009;
		public static int music_song_detail_header_pic_width = 0x7f0a000a;
		public static int music_song_detail_header_pic_height = 0x7f0a000b;
		public static int music_song_detail_header_author_l_circle_stroke_width = 0x7f0a0004;
		public static int music_song_detail_header_author_logo_width = 0x7f0a0002;
		public static int music_song_detail_header_author_width = 0x7f0a0003;
		public static int music_song_detail_header_author_s_circle_stroke_width = 0x7f0a0005;
	}

	public static final class style {
		/**
		 * 下载状态栏主副标题字体样式
		 */
		public static int NotificationTitle = 0x7f0b0001;

		public static int NotificationText = 0x7f0b0000;

	}

	public static final class integer {
		public static int default_circle_indicator_orientation = 0x7f090000;
	}

	public static final class bool {
		public static int default_circle_indicator_centered = 0x7f080000;

		public static int default_circle_indicator_snap = 0x7f080001;
	}

	public static final class styleable {
		public static final int[] CirclePageIndicator = { android.R.attr.orientation, android.R.attr.background, 0x7f010001, 0x7f010003,
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009 };
			
		public static final int[] RoundProgressBar = { 0x7f01000a,
			0x7f01000b, 0x7f01000c,
			0x7f01000d, 0x7f01000e, 0x7f01000f,
			0x7f010010 };
		
		public static final int RoundProgressBar_roundColor = 0;

		public static final int RoundProgressBar_roundProgressColor = 1;
		
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int CirclePageIndicator_strokeWidth = 3;
		
		public static final int RoundProgressBar_roundWidth = 2;
		
		public static final int RoundProgressBar_max = 4;
		
		public static final int RoundProgressBar_textColor = 3;
		public static final int RoundProgressBar_textIsDisplayable =5;
		public static final int RoundProgressBar_style = 6;

		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

		public static final int[] ViewPagerIndicator = { 0x7f010000 };
	}
	
}
