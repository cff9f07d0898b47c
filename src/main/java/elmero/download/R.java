package elmero.download;

public final class R {
    public static final class anim {
        public static int dl_downloaded_notify=0x7f040000;
        public static int dl_downloading_notify=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static int dl_def_dlgicon_download=0x7f020000;
        public static int dl_download_ani_1=0x7f020001;
        public static int dl_download_ani_2=0x7f020002;
        public static int dl_download_ani_3=0x7f020003;
        public static int dl_download_error=0x7f020004;
        public static int dl_downloaded_ani_1=0x7f020005;
        public static int dl_downloaded_ani_2=0x7f020006;
        public static int dl_downloadseekbar=0x7f020007;
        public static int dl_downloadseekbar_thumb=0x7f020008;
        public static int dl_icon_notify=0x7f020009;
    }
    public static final class id {
        public static int btn_cancel=0x7f060001;
        public static int btn_ok=0x7f060002;
        public static int downloadlimitmessage=0x7f060003;
        public static int downloadmessage=0x7f060000;
        public static int downloadseekbar=0x7f060004;
    }
    public static final class layout {
        public static int dl_downloadconfirm_dialogview=0x7f030000;
        public static int dl_downloadprogress_dialogview=0x7f030001;
    }
    public static final class string {
        public static int app_name=0x7f050019;
        public static int default_limit=0x7f050000;
        public static int download_callservicefailed=0x7f050016;
        public static int download_continue=0x7f050009;
        public static int download_createfilefailed=0x7f050010;
        public static int download_errorreponsecode=0x7f050005;
        public static int download_extstoragestatusexception=0x7f050013;
        public static int download_failed_getfile=0x7f050015;
        public static int download_failed_getxml=0x7f050014;
        public static int download_failed_retry=0x7f050012;
        public static int download_finished=0x7f050018;
        public static int download_login=0x7f050002;
        public static int download_networkchanged=0x7f050003;
        public static int download_networkmode=0x7f05000a;
        public static int download_networkunavailable=0x7f050004;
        public static int download_nofilename=0x7f050007;
        public static int download_nolength=0x7f05000c;
        public static int download_noresponse=0x7f05000b;
        public static int download_outofextstorage=0x7f05000e;
        public static int download_outofrootstorage=0x7f05000f;
        public static int download_outofstorage=0x7f05000d;
        public static int download_taskexists=0x7f050008;
        public static int download_urlisnull=0x7f050006;
        public static int download_wait4wifi_added=0x7f050017;
        public static int download_writefilefailed=0x7f050011;
        public static int nolimit=0x7f050001;
    }
}
