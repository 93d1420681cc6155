package de.norvario.smsbackup;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int caption_bar=0x7f040000;
        public static final int light_blue=0x7f040001;
        public static final int dark_blue=0x7f040002;
        public static final int dark_orange=0x7f040003;
        public static final int dark_green=0x7f040004;
        public static final int light_green=0x7f040005;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int MainContainer=0x7f070000;
        public static final int imageView1=0x7f070001;
        public static final int textView1=0x7f070002;
        public static final int textView2=0x7f070003;
        public static final int linearLayout3=0x7f070004;
        public static final int btn_sms_html=0x7f070005;
        public static final int btnBrowser=0x7f070006;
        public static final int txt_status=0x7f070007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int hello=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int btn_sms_to_html=0x7f050002;
        public static final int lbl_start=0x7f050003;
        public static final int show_in_browser=0x7f050004;
        public static final int welcome=0x7f050005;
    }
    public static final class style {
        public static final int LightThemeSelector=0x7f060000;
    }
}
