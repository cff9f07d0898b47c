package elmero.loader;

/** 资源文件索引 **/
public final class R {
	public static final class attr {
	}

	public static final class string {
		public static int text_networkerror1 = 0x7f020000;
		public static int text_networkerror2 = 0x7f020001;
		public static int text_networkerror3 = 0x7f020002;
		public static int text_networkerror4 = 0x7f020003;
		public static int text_networkerror5 = 0x7f020004;
		public static int app_name = 0x7f020005;
	}
}
