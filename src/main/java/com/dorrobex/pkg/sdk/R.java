package com.dorrobex.pkg.sdk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int mo_cus_refresh_default=0x7f020000;
        public static final int mo_scrollpicture_img_switcher_bg=0x7f020001;
        public static final int mo_scrollpicture_img_switcher_bg0=0x7f020002;
        public static final int mo_scrollpicture_img_switcher_bg1=0x7f020003;
        public static final int mo_scrollpicture_img_switcher_bg2=0x7f020004;
        public static final int mo_scrollpicture_img_switcher_bg3=0x7f020005;
        public static final int uz_icon=0x7f020006;
        public static final int uz_splash_bg=0x7f020007;
    }
    public static final class id {
        public static final int btn=0x7f060001;
        public static final int text=0x7f060000;
    }
    public static final class layout {
        public static final int mo_demo_main_activity=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
