package elmero.util;

public final class R {
    public static final class attr {
        public static int autoScaleEnable = 2130771970;

        public static int designHeight = 2130771969;

        public static int designWidth = 2130771968;
    }

    public static final class string {
        public static int app_name = 2130903040;
    }

    public static final class styleable {
        public static final int[] AutoScalingLayout = {
            2130771968, 2130771969, 2130771970
        };

        public static final int AutoScalingLayout_autoScaleEnable = 2;

        public static final int AutoScalingLayout_designHeight = 1;

        public static final int AutoScalingLayout_designWidth = 0;
    }

    public static final class array {
        public static int pinyin = 2130968576;
    }

    public static final class xml {
        public static int provider_paths = 2130837504;
    }
}
