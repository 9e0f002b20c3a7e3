package com.velvitix.starcatbook;

public final class R {
    public static final class style {
        public static final int Anim_fade = 0x7f080000;
        public static final int MediaButtonCompat = 0x7f080001;
        public static final int MediaButtonCompat_Ffwd = 0x7f080002;
        public static final int MediaButtonCompat_Next = 0x7f080003;
        public static final int MediaButtonCompat_Pause = 0x7f080004;
        public static final int MediaButtonCompat_Play = 0x7f080005;
        public static final int MediaButtonCompat_Previous = 0x7f080006;
        public static final int MediaButtonCompat_Rew = 0x7f080007;
        public static final int dialog_view = 0x7f080008;
        public static final int fade = 0x7f080009;
        public static final int seekbarstyle = 0x7f08000a;
        public static final int video_seekbar_style = 0x7f08000b;
    }

    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int pull_to_refresh_pull_label = 0x7f070001;
        public static final int pull_to_refresh_refreshing_label = 0x7f070002;
        public static final int pull_to_refresh_release_label = 0x7f070003;
        public static final int text_exit = 0x7f070004;
        public static final int text_exit_cancel = 0x7f070005;
        public static final int text_exit_ok = 0x7f070006;
        public static final int text_favor = 0x7f070007;
        public static final int text_favor_cancel = 0x7f070008;
        public static final int text_favor_success = 0x7f070009;
        public static final int text_my_favor = 0x7f07000a;
        public static final int text_network_error = 0x7f07000b;
        public static final int text_play_num = 0x7f07000c;
        public static final int text_search_hits = 0x7f07000d;
        public static final int text_search_none = 0x7f07000e;
        public static final int text_sound_url_error = 0x7f07000f;
        public static final int text_tab_back = 0x7f070010;
        public static final int text_tab_collect = 0x7f070011;
        public static final int text_tab_home = 0x7f070012;
        public static final int text_tab_search = 0x7f070013;
        public static final int text_video_url_error = 0x7f070014;
    }

    public static final class layout {
        public static final int activity_book_favorite = 0x7f060000;
        public static final int activity_book_search = 0x7f060001;
        public static final int activity_sound_book_detail = 0x7f060002;
        public static final int activity_video = 0x7f060003;
        public static final int activity_video_book = 0x7f060004;
        public static final int activity_video_book_detail = 0x7f060005;
        public static final int activity_video_book_list = 0x7f060006;
        public static final int book_classify_gridview_item = 0x7f060007;
        public static final int dialog_exit_view = 0x7f060008;
        public static final int media_controller = 0x7f060009;
        public static final int pay_activity = 0x7f06000a;
        public static final int pull_to_refresh_header_horizontal = 0x7f06000b;
        public static final int pull_to_refresh_header_vertical = 0x7f06000c;
        public static final int splash_activity = 0x7f06000d;
        public static final int video_book_list_item = 0x7f06000e;
        public static final int video_player = 0x7f06000f;
        public static final int video_seekbar = 0x7f060010;
        public static final int video_view = 0x7f060011;
        public static final int view_video_player = 0x7f060012;
    }

    public static final class id {
        public static final int SurfaceView01 = 0x7f050000;
        public static final int adView = 0x7f050001;
        public static final int both = 0x7f050002;
        public static final int bottom_btn = 0x7f050003;
        public static final int bottom_btn_layout = 0x7f050004;
        public static final int bottom_layout = 0x7f050005;
        public static final int btn_back = 0x7f050006;
        public static final int btn_close = 0x7f050007;
        public static final int btn_favor = 0x7f050008;
        public static final int btn_full = 0x7f050009;
        public static final int btn_home = 0x7f05000a;
        public static final int btn_mine = 0x7f05000b;
        public static final int btn_play = 0x7f05000c;
        public static final int btn_search = 0x7f05000d;
        public static final int contrView = 0x7f05000e;
        public static final int disabled = 0x7f05000f;
        public static final int edit_text = 0x7f050010;
        public static final int ffwd = 0x7f050011;
        public static final int fl_inner = 0x7f050012;
        public static final int flip = 0x7f050013;
        public static final int grid_view = 0x7f050014;
        public static final int gridview = 0x7f050015;
        public static final int icon_search = 0x7f050016;
        public static final int img = 0x7f050017;
        public static final int is_full_screen = 0x7f050018;
        public static final int iv_banner = 0x7f050019;
        public static final int iv_book_cover = 0x7f05001a;
        public static final int iv_morenbac = 0x7f05001b;
        public static final int iv_start = 0x7f05001c;
        public static final int iv_stretch = 0x7f05001d;
        public static final int iv_title = 0x7f05001e;
        public static final int iv_today_book = 0x7f05001f;
        public static final int iv_video = 0x7f050020;
        public static final int layout_1 = 0x7f050021;
        public static final int line = 0x7f050022;
        public static final int line_1 = 0x7f050023;
        public static final int line_2 = 0x7f050024;
        public static final int ll_playcontroller = 0x7f050025;
        public static final int logo = 0x7f050026;
        public static final int manualOnly = 0x7f050027;
        public static final int mediacontroller_progress = 0x7f050028;
        public static final int next = 0x7f050029;
        public static final int pause = 0x7f05002a;
        public static final int play_area = 0x7f05002b;
        public static final int prev = 0x7f05002c;
        public static final int progressview = 0x7f05002d;
        public static final int pullDownFromTop = 0x7f05002e;
        public static final int pullFromEnd = 0x7f05002f;
        public static final int pullFromStart = 0x7f050030;
        public static final int pullUpFromBottom = 0x7f050031;
        public static final int pull_to_refresh_image = 0x7f050032;
        public static final int pull_to_refresh_progress = 0x7f050033;
        public static final int pull_to_refresh_sub_text = 0x7f050034;
        public static final int pull_to_refresh_text = 0x7f050035;
        public static final int rew = 0x7f050036;
        public static final int rotate = 0x7f050037;
        public static final int sb_progress = 0x7f050038;
        public static final int scrollview = 0x7f050039;
        public static final int seek_bar = 0x7f05003a;
        public static final int seekbar_layout = 0x7f05003b;
        public static final int sf_play = 0x7f05003c;
        public static final int skbProgress = 0x7f05003d;
        public static final int small_line = 0x7f05003e;
        public static final int soundSeekBar = 0x7f05003f;
        public static final int text_desc = 0x7f050040;
        public static final int text_favor = 0x7f050041;
        public static final int text_left = 0x7f050042;
        public static final int text_name = 0x7f050043;
        public static final int text_num = 0x7f050044;
        public static final int text_right = 0x7f050045;
        public static final int text_title = 0x7f050046;
        public static final int time = 0x7f050047;
        public static final int time_current = 0x7f050048;
        public static final int tip_search = 0x7f050049;
        public static final int totaltime = 0x7f05004a;
        public static final int tvCancel = 0x7f05004b;
        public static final int tvConfirm = 0x7f05004c;
        public static final int video = 0x7f05004d;
        public static final int video_layout = 0x7f05004e;
        public static final int videoview = 0x7f05004f;
        public static final int view_controller = 0x7f050050;
        public static final int webview = 0x7f050051;
    }

    public static final class drawable {
        public static final int bar_dn = 0x7f040000;
        public static final int bar_up = 0x7f040001;
        public static final int bg_bar = 0x7f040002;
        public static final int btn_back = 0x7f040003;
        public static final int btn_back_nor = 0x7f040004;
        public static final int btn_back_pre = 0x7f040005;
        public static final int btn_favor = 0x7f040006;
        public static final int btn_favor_nor = 0x7f040007;
        public static final int btn_favor_pre = 0x7f040008;
        public static final int btn_home = 0x7f040009;
        public static final int btn_home_nor = 0x7f04000a;
        public static final int btn_home_pre = 0x7f04000b;
        public static final int btn_nor = 0x7f04000c;
        public static final int btn_pre = 0x7f04000d;
        public static final int btn_search = 0x7f04000e;
        public static final int btn_search_nor = 0x7f04000f;
        public static final int btn_search_pre = 0x7f040010;
        public static final int default_ptr_flip = 0x7f040011;
        public static final int default_ptr_rotate = 0x7f040012;
        public static final int dialog = 0x7f040013;
        public static final int dian_nor = 0x7f040014;
        public static final int ic_favor = 0x7f040015;
        public static final int ic_isfull_screen = 0x7f040016;
        public static final int ic_play = 0x7f040017;
        public static final int ic_play_normal = 0x7f040018;
        public static final int ic_stop_normal = 0x7f040019;
        public static final int icon = 0x7f04001a;
        public static final int icon_1 = 0x7f04001b;
        public static final int icon_back = 0x7f04001c;
        public static final int icon_default_1 = 0x7f04001d;
        public static final int icon_default_2 = 0x7f04001e;
        public static final int icon_default_3 = 0x7f04001f;
        public static final int icon_favor = 0x7f040020;
        public static final int icon_favor_pre = 0x7f040021;
        public static final int icon_home = 0x7f040022;
        public static final int icon_mine = 0x7f040023;
        public static final int icon_search = 0x7f040024;
        public static final int icon_seek_thumb = 0x7f040025;
        public static final int icon_video = 0x7f040026;
        public static final int indicator_arrow = 0x7f040027;
        public static final int indicator_bg_bottom = 0x7f040028;
        public static final int indicator_bg_top = 0x7f040029;
        public static final int loading = 0x7f04002a;
        public static final int logo = 0x7f04002b;
        public static final int play = 0x7f04002c;
        public static final int player_setting_bright_progressbar = 0x7f04002d;
        public static final int player_settings_bright_thumb = 0x7f04002e;
        public static final int qkss_icon = 0x7f04002f;
        public static final int recordcourse_start = 0x7f040030;
        public static final int recordcourse_stop = 0x7f040031;
        public static final int seek_bar_bg = 0x7f040032;
        public static final int seek_bar_button = 0x7f040033;
        public static final int seek_bar_front = 0x7f040034;
        public static final int seek_style = 0x7f040035;
        public static final int seek_thumb = 0x7f040036;
        public static final int seekbar_img = 0x7f040037;
        public static final int selector_stretch = 0x7f040038;
        public static final int setting_bright_seekbar_background = 0x7f040039;
        public static final int setting_bright_seekbar_progress = 0x7f04003a;
        public static final int shape_btn_bg = 0x7f04003b;
        public static final int shape_search_bg = 0x7f04003c;
        public static final int sound_icon = 0x7f04003d;
        public static final int stretch = 0x7f04003e;
        public static final int stretch_focused = 0x7f04003f;
        public static final int thumb_bar = 0x7f040040;
        public static final int thumb_dn = 0x7f040041;
        public static final int thumb_ttpod = 0x7f040042;
        public static final int thumb_up = 0x7f040043;
        public static final int video02 = 0x7f040044;
        public static final int video03 = 0x7f040045;
        public static final int video04 = 0x7f040046;
        public static final int video05 = 0x7f040047;
        public static final int video_seek_style = 0x7f040048;
        public static final int video_seek_thumb = 0x7f040049;
        public static final int vvc_ic_media_ff = 0x7f04004a;
        public static final int vvc_ic_media_next = 0x7f04004b;
        public static final int vvc_ic_media_pause = 0x7f04004c;
        public static final int vvc_ic_media_play = 0x7f04004d;
        public static final int vvc_ic_media_previous = 0x7f04004e;
        public static final int vvc_ic_media_rew = 0x7f04004f;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 0x7f030000;
        public static final int header_footer_top_bottom_padding = 0x7f030001;
        public static final int indicator_corner_radius = 0x7f030002;
        public static final int indicator_internal_padding = 0x7f030003;
        public static final int indicator_right_padding = 0x7f030004;
    }

    public static final class attr {
        public static final int ptrAdapterViewBackground = 0x7f020000;
        public static final int ptrAnimationStyle = 0x7f020001;
        public static final int ptrDrawable = 0x7f020002;
        public static final int ptrDrawableBottom = 0x7f020003;
        public static final int ptrDrawableEnd = 0x7f020004;
        public static final int ptrDrawableStart = 0x7f020005;
        public static final int ptrDrawableTop = 0x7f020006;
        public static final int ptrHeaderBackground = 0x7f020007;
        public static final int ptrHeaderSubTextColor = 0x7f020008;
        public static final int ptrHeaderTextAppearance = 0x7f020009;
        public static final int ptrHeaderTextColor = 0x7f02000a;
        public static final int ptrListViewExtrasEnabled = 0x7f02000b;
        public static final int ptrMode = 0x7f02000c;
        public static final int ptrOverScroll = 0x7f02000d;
        public static final int ptrRefreshableViewBackground = 0x7f02000e;
        public static final int ptrRotateDrawableWhilePulling = 0x7f02000f;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f020010;
        public static final int ptrShowIndicator = 0x7f020011;
        public static final int ptrSubHeaderTextAppearance = 0x7f020012;
    }

    public static final class anim {
        public static final int fade_in = 0x7f010000;
        public static final int fade_out = 0x7f010001;
        public static final int slide_in_from_bottom = 0x7f010002;
        public static final int slide_in_from_top = 0x7f010003;
        public static final int slide_out_to_bottom = 0x7f010004;
        public static final int slide_out_to_top = 0x7f010005;
    }

    public static final class styleable {
        public static final int[] PullToRefresh = new int[]{
                0x7f020000, 0x7f020001, 0x7f020002, 0x7f020003,
                0x7f020004, 0x7f020005, 0x7f020006, 0x7f020007,
                0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b,
                0x7f02000c, 0x7f02000d, 0x7f02000e, 0x7f02000f,
                0x7f020010, 0x7f020011, 0x7f020012
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000000;
        public static final int PullToRefresh_ptrAnimationStyle = 0x00000001;
        public static final int PullToRefresh_ptrDrawable = 0x00000002;
        public static final int PullToRefresh_ptrDrawableBottom = 0x00000003;
        public static final int PullToRefresh_ptrDrawableEnd = 0x00000004;
        public static final int PullToRefresh_ptrDrawableStart = 0x00000005;
        public static final int PullToRefresh_ptrDrawableTop = 0x00000006;
        public static final int PullToRefresh_ptrHeaderBackground = 0x00000007;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000008;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 0x00000009;
        public static final int PullToRefresh_ptrHeaderTextColor = 0x0000000a;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x0000000b;
        public static final int PullToRefresh_ptrMode = 0x0000000c;
        public static final int PullToRefresh_ptrOverScroll = 0x0000000d;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0x0000000e;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x00000010;
        public static final int PullToRefresh_ptrShowIndicator = 0x00000011;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x00000012;
    }

}
