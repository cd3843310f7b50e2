package com.fenrelia.kuyousdk;

public final class R {

    public static final class color {

        public static final int bg_border_white = 2130968583;

        public static final int bg_code = 2130968584;

        public static final int bg_code_after = 2130968585;

        public static final int bg_gray = 2130968586;

        public static final int bg_login = 2130968587;

        public static final int bg_login_pressed = 2130968588;

        public static final int bg_pink = 2130968589;

        public static final int bg_pink_after = 2130968590;

        public static final int bg_white = 2130968591;

        public static final int black = 2130968592;

        public static final int cal_blue_dark = 2130968594;

        public static final int cal_blue_light = 2130968595;

        public static final int cal_color_green = 2130968596;

        public static final int cal_color_point_blue = 2130968597;

        public static final int cal_color_red = 2130968598;

        public static final int cal_color_white = 2130968599;

        public static final int cal_days_title = 2130968600;

        public static final int cal_line_grey = 2130968601;

        public static final int cal_stroke = 2130968602;

        public static final int cal_text_light = 2130968603;

        public static final int cal_text_normal = 2130968604;

        public static final int cal_text_super_light = 2130968605;

        public static final int cal_vertical_line = 2130968606;

        public static final int colorAccent = 2130968609;

        public static final int colorPrimary = 2130968610;

        public static final int colorPrimaryDark = 2130968611;

        public static final int commom_background = 2130968661;

        public static final int font_blue = 2130968668;

        public static final int font_common_1 = 2130968669;

        public static final int font_common_2 = 2130968670;

        public static final int font_gray_b = 2130968671;

        public static final int font_green = 2130968672;

        public static final int font_tab_0 = 2130968673;

        public static final int font_tab_1 = 2130968674;

        public static final int green = 2130968677;

        public static final int mainColor = 2130968689;

        public static final int possible_result_points = 2130968691;

        public static final int tv_gray = 2130968698;

        public static final int tv_green = 2130968699;

        public static final int verify_gray = 2130968701;

        public static final int viewfinder_laser = 2130968702;

        public static final int viewfinder_mask = 2130968703;

        public static final int white = 2130968704;

        private color() {
        }
    }

    public static final class drawable {

        public static final int bg_dialog_left_white = 2131099655;

        public static final int bg_dialog_right_white = 2131099656;

        public static final int bg_round_white = 2131099658;

        public static final int icon_xuanzhuananniu = 2131099771;

        public static final int ic_launcher = 2131099763;

        public static final int photo_bottom_normal = 2131099812;

        public static final int photo_bottom_pressed = 2131099813;

        public static final int photo_bottom_selector = 2131099814;

        public static final int photo_middle_normal = 2131099815;

        public static final int photo_middle_pressed = 2131099816;

        public static final int photo_middle_selector = 2131099817;

        public static final int photo_single_normal = 2131099818;

        public static final int photo_single_pressed = 2131099819;

        public static final int photo_single_selector = 2131099820;

        public static final int photo_top_normal = 2131099821;

        public static final int photo_top_pressed = 2131099822;

        public static final int photo_top_selector = 2131099823;

        private drawable() {
        }
    }

    public static final class id {
        public static final int cancels = 2131165208;
        public static final int cancle = 2131165209;
        public static final int content = 2131165218;
        public static final int fl_container = 2131165249;
        public static final int img = 2131165272;
        public static final int iv_rotate = 2131165301;
        public static final int iv_test = 2131165302;
        public static final int lLayout_content = 2131165304;
        public static final int lineView = 2131165316;
        public static final int save = 2131165343;
        public static final int sLayout_content = 2131165342;
        public static final int submits = 2131165348;
        public static final int title = 2131165349;
        public static final int titles1 = 2131165350;
        public static final int titles2 = 2131165351;
        public static final int tv_cancel = 2131165356;
        public static final int txt_cancel = 2131165376;
        public static final int txt_title = 2131165377;
        public static final int tv_reset = 2131165374;
        public static final int tv_save = 2131165375;


        private id() {
        }
    }

    public static final class layout {
        public static final int cut_image = 2131296266;
        public static final int crop_layout = 2131296265;
        public static final int dialog_commom = 2131296272;
        public static final int toast_select = 2131296313;


        private layout() {
        }
    }

    public static final class string {
        public static final int ky_save = 2131427468;
        public static final int ky_cancel = 2131427466;
        public static final int ky_reset = 2131427467;
        private string() {
        }
    }

    public static final class style {
        public static final int CutImage = 2131492867;
        public static final int dialog = 2131492890;
        public static final int PGMPAppTheme = 2131492873;


        private style() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131623936;

        private xml() {
        }
    }

    private R() {
    }
}
