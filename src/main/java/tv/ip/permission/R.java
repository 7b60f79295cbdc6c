package tv.ip.permission;

public final class R {

    public static final class string {
        public static int permission_close = 2131887073;
        public static int permission_confirm = 2131887075;
        public static int permission_setting = 2131887078;
    }

    public static final class style {
        public static int DialogTransparent = 2131951922;
        public static int SemiTransparent = 2131951993;
        public static int Transparent = 2131952393;
    }
}
