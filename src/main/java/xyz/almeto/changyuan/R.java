package xyz.almeto.changyuan;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 0x7f05002d;
        public static int colorPrimary = 0x7f05002e;
        public static int colorPrimaryDark = 0x7f05002f;

        private color() {}
    }

    public static final class drawable {
        public static int button_shape = 0x7f070082;
        public static int dialog_privacy_shape = 0x7f070088;
        public static int ic_about = 0x7f070089;
        public static int ic_launcher_background = 0x7f07008e;
        public static int ic_launcher_foreground = 0x7f07008f;

        private drawable() {}
    }

    public static final class id {
        public static int action_about = 0x7f080033;
        public static int btn_agree = 0x7f080063;
        public static int btn_disagree = 0x7f080064;
        public static int colorGrid = 0x7f08007c;
        public static int ll_btn_bottom = 0x7f0800f2;
        public static int rootLayout = 0x7f08016f;
        public static int seekBar = 0x7f080186;
        public static int toolbar = 0x7f0801d3;
        public static int tv_content = 0x7f0801df;
        public static int tv_title = 0x7f0801e0;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int dialog_privacy_show = 0x7f0b002d;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
        public static int logo = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;

        private string() {}
    }

    public static final class style {
        public static int AdjustmentBoxStyle = 0x7f110000;
        public static int AppTheme = 0x7f11000c;
        public static int Base_Theme_MyApplication = 0x7f11007a;
        public static int CustomToolbarStyle = 0x7f110125;
        public static int Theme_MyApplication = 0x7f110275;

        private style() {}
    }

    public static final class menu {
        public static int main_menu = 0x7f0d0000;

        private menu() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;

        private xml() {}
    }

}
