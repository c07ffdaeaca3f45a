package cn.com.selmelin.android;

public final class R {

    public static final class anim {
        public static final int activity_enter_in = 2131034112;
        public static final int activity_enter_out = 2131034113;
        public static final int activity_exit_in = 2131034114;
        public static final int activity_exit_out = 2131034115;
        public static final int slide_left = 2131034117;
        public static final int slide_right = 2131034118;
    }

    public static final class animator {
        public static final int activity_enter_in = 2131099648;
        public static final int activity_enter_out = 2131099649;
        public static final int activity_exit_in = 2131099650;
        public static final int activity_exit_out = 2131099651;
    }

    public static final class array {
        public static final int error_tip_cn = 2131361792;
        public static final int http_type = 2131361793;
    }

    public static final class attr {
        public static final int dateDrawbleId = 2130771976;
        public static final int dateType = 2130771969;
        public static final int drawbleId = 2130771970;
        public static final int itemformate = 2130771977;
        public static final int maxselect = 2130771972;
        public static final int multiple = 2130771971;
        public static final int multipleItemLayout = 2130771973;
        public static final int pattern = 2130771968;
        public static final int selectIndex = 2130771978;
        public static final int singleItemLayout = 2130771974;
        public static final int textViewId = 2130771975;
    }

    public static final class color {
        public static final int contents_text = 2131427340;
        public static final int encode_view = 2131427345;
        public static final int possible_result_points = 2131427360;
        public static final int result_minor_text = 2131427364;
        public static final int result_points = 2131427365;
        public static final int result_text = 2131427366;
        public static final int result_view = 2131427367;
        public static final int status_text = 2131427368;
        public static final int transparent = 2131427372;
        public static final int viewfinder_laser = 2131427376;
        public static final int viewfinder_mask = 2131427377;
    }

    public static final class drawable {
        public static final int bg_border1 = 2130837506;
        public static final int bg_form = 2130837508;
        public static final int border_camera_green = 2130837516;
        public static final int border_radius = 2130837517;
        public static final int bottom_border = 2130837520;
        public static final int btn_gray_bg = 2130837536;
        public static final int button_gray_active = 2130837542;
        public static final int button_gray_default = 2130837543;
        public static final int button_gray_disable = 2130837544;
        public static final int camera_border = 2130837547;
        public static final int camera_photo = 2130837548;
        public static final int camera_rotation = 2130837549;
        public static final int camera_save = 2130837550;
        public static final int decor_shadow = 2130837562;
        public static final int ic_launcher = 2130837578;
        public static final int ic_pulltorefresh_arrow = 2130837579;
        public static final int icon_addpic = 2130837581;
        public static final int icon_pic_fail = 2130837585;
        public static final int icon_tip = 2130837590;
        public static final int id_tip = 2130837591;
        public static final int id_tip2 = 2130837592;
        public static final int indicator_input_error = 2130837596;
        public static final int loading = 2130837606;
        public static final int loading_1 = 2130837607;
        public static final int loading_2 = 2130837608;
        public static final int loading_3 = 2130837609;
        public static final int orange_cor_bg = 2130837621;
        public static final int photo_save = 2130837623;
        public static final int photo_take_default = 2130837624;
        public static final int photo_take_press = 2130837625;
        public static final int pull_to_refresh_header_background = 2130837633;
        public static final int refresh_arrow = 2130837640;
        public static final int refresh_failure = 2130837641;
        public static final int refresh_loading = 2130837642;
        public static final int refresh_sucess = 2130837643;
        public static final int txt_default = 2130837657;
        public static final int txt_disable = 2130837658;
        public static final int txt_focus = 2130837659;
        public static final int video_change = 2130837661;
        public static final int video_change_active = 2130837662;
        public static final int video_change_default = 2130837663;
        public static final int video_movie = 2130837664;
        public static final int video_movie_active = 2130837665;
        public static final int video_movie_default = 2130837666;
        public static final int video_pic = 2130837667;
        public static final int video_pic_active = 2130837668;
        public static final int video_pic_default = 2130837669;
        public static final int video_play = 2130837670;
        public static final int video_play_active = 2130837671;
        public static final int video_play_default = 2130837672;
        public static final int video_save = 2130837677;
        public static final int video_save_active = 2130837678;
        public static final int video_save_default = 2130837679;
        public static final int video_stop = 2130837680;
        public static final int video_stop_active = 2130837681;
        public static final int video_stop_default = 2130837682;
        public static final int video_tilt = 2130837683;
        public static final int video_tilt_active = 2130837684;
        public static final int video_tilt_default = 2130837685;
        public static final int xcamera_border = 2130837688;
    }

    public static final class id {
        public static final int bean = 2131492932;
        public static final int bottom = 2131492915;
        public static final int btn1 = 2131492917;
        public static final int btn2 = 2131492916;
        public static final int button_capture = 2131492927;
        public static final int button_change = 2131492930;
        public static final int button_group = 2131492903;
        public static final int button_pause = 2131492926;
        public static final int button_save = 2131492929;
        public static final int button_set = 2131492931;
        public static final int button_stop = 2131492928;
        public static final int camera = 2131492970;
        public static final int camera_cacel = 2131492901;
        public static final int camera_framefayout = 2131492902;
        public static final int camera_image = 2131492892;
        public static final int camera_merge = 2131492900;
        public static final int camera_retake = 2131492898;
        public static final int camera_rotaion = 2131492894;
        public static final int camera_sure = 2131492899;
        public static final int camera_surfaceview = 2131492890;
        public static final int camera_take = 2131492895;
        public static final int camera_take_sfzfm = 2131492897;
        public static final int camera_take_sfzzm = 2131492896;
        public static final int camera_tip = 2131492891;
        public static final int cancel = 2131492972;
        public static final int date = 2131492875;
        public static final int datetime = 2131492876;
        public static final int decode = 2131492865;
        public static final int decode_failed = 2131492866;
        public static final int decode_succeeded = 2131492867;
        public static final int dict_cased = 2131492956;
        public static final int dict_multiple = 2131492955;
        public static final int dict_signal = 2131492954;
        public static final int fmt_001100 = 2131492878;
        public static final int fmt_111100 = 2131492879;
        public static final int fmt_111111 = 2131492880;
        public static final int image = 2131492957;
        public static final int launch_product_query = 2131492868;
        public static final int list = 2131492973;
        public static final int photo = 2131492971;
        public static final int preview_view = 2131492958;
        public static final int process = 2131492912;
        public static final int process_bar = 2131492913;
        public static final int process_text = 2131492914;
        public static final int pull_to_refresh_header = 2131492920;
        public static final int pull_to_refresh_image = 2131492922;
        public static final int pull_to_refresh_progress = 2131492921;
        public static final int pull_to_refresh_text = 2131492923;
        public static final int pull_to_refresh_updated_at = 2131492924;
        public static final int quit = 2131492869;
        public static final int refresh_footer_image = 2131492975;
        public static final int refresh_footer_tips = 2131492976;
        public static final int refresh_head_conn = 2131492977;
        public static final int refresh_head_image = 2131492978;
        public static final int refresh_head_tips = 2131492979;
        public static final int restart_preview = 2131492871;
        public static final int return_scan_result = 2131492872;
        public static final int status_view = 2131492960;
        public static final int surface_view = 2131492925;
        public static final int text_1 = 2131492933;
        public static final int text_10 = 2131492942;
        public static final int text_11 = 2131492943;
        public static final int text_12 = 2131492944;
        public static final int text_13 = 2131492945;
        public static final int text_14 = 2131492946;
        public static final int text_15 = 2131492947;
        public static final int text_16 = 2131492948;
        public static final int text_17 = 2131492949;
        public static final int text_18 = 2131492950;
        public static final int text_19 = 2131492951;
        public static final int text_2 = 2131492934;
        public static final int text_20 = 2131492952;
        public static final int text_21 = 2131492953;
        public static final int text_3 = 2131492935;
        public static final int text_4 = 2131492936;
        public static final int text_5 = 2131492937;
        public static final int text_6 = 2131492938;
        public static final int text_7 = 2131492939;
        public static final int text_8 = 2131492940;
        public static final int text_9 = 2131492941;
        public static final int time = 2131492877;
        public static final int top = 2131492909;
        public static final int view_mask = 2131492893;
        public static final int viewfinder_view = 2131492959;
        public static final int webview = 2131492974;
        public static final int widget_customdialog_close_button = 2131492907;
        public static final int widget_customdialog_content = 2131492908;
        public static final int widget_customdialog_title = 2131492904;
        public static final int widget_customdialog_title_icon = 2131492905;
        public static final int widget_customdialog_title_text = 2131492906;
        public static final int widget_dict_filter_text = 2131492911;
        public static final int widget_dict_list = 2131492919;
    }

    public static final class layout {
        public static final int android_camera = 2130968578;
        public static final int android_camera_v3 = 2130968579;
        public static final int android_customdialog = 2130968580;
        public static final int android_customdialog2 = 2130968581;
        public static final int android_dictdialog_content = 2130968583;
        public static final int android_dictdialog_content2 = 2130968584;
        public static final int android_pull_to_refresh_footer = 2130968585;
        public static final int android_pull_to_refresh_header = 2130968586;
        public static final int android_video = 2130968587;
        public static final int bean_orm = 2130968588;
        public static final int capture = 2130968589;
        public static final int pull_to_refresh = 2130968597;
        public static final int select_alert = 2130968598;
        public static final int simple_list_item_1 = 2130968599;
        public static final int simple_list_item_checked = 2130968600;
        public static final int test_baseactivity = 2130968601;
        public static final int test_customdialog_content = 2130968602;
        public static final int test_listview = 2130968603;
        public static final int test_net = 2130968604;
        public static final int test_thread = 2130968605;
        public static final int test_webview = 2130968606;
        public static final int widget_refresh_empty = 2130968607;
        public static final int widget_refresh_footer = 2130968608;
        public static final int widget_refresh_header = 2130968609;
    }

    public static final class mipmap {
        public static final int id_tip = 2130903040;
        public static final int id_tip2 = 2130903041;
        public static final int photo_save = 2130903042;
        public static final int photo_take_default = 2130903043;
        public static final int photo_take_press = 2130903044;
    }

    public static final class raw {
        public static final int beep = 2131230720;
        public static final int camera_km = 2131230721;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623936;
        public static final int AppTheme = 2131623937;
        public static final int MyDictDialog = 2131623942;
        public static final int btn = 2131623946;
        public static final int btn_gray = 2131623947;
        public static final int date_dialog_theme_api_10 = 2131623958;
    }

    public static final class string {
        public static final int app_name = 2131558400;
        public static final int app_picker_name = 2131558401;
        public static final int bookmark_picker_name = 2131558404;
        public static final int button_add_calendar = 2131558407;
        public static final int button_add_contact = 2131558408;
        public static final int button_book_search = 2131558409;
        public static final int button_cancel = 2131558410;
        public static final int button_custom_product_search = 2131558411;
        public static final int button_dial = 2131558412;
        public static final int button_email = 2131558413;
        public static final int button_get_directions = 2131558414;
        public static final int button_mms = 2131558415;
        public static final int button_ok = 2131558416;
        public static final int button_open_browser = 2131558417;
        public static final int button_product_search = 2131558418;
        public static final int button_search_book_contents = 2131558419;
        public static final int button_share_app = 2131558420;
        public static final int button_share_bookmark = 2131558421;
        public static final int button_share_by_email = 2131558422;
        public static final int button_share_by_sms = 2131558423;
        public static final int button_share_clipboard = 2131558424;
        public static final int button_share_contact = 2131558425;
        public static final int button_show_map = 2131558426;
        public static final int button_sms = 2131558427;
        public static final int button_web_search = 2131558428;
        public static final int button_wifi = 2131558429;
        public static final int camera_warn = 2131558430;
        public static final int cancel = 2131558431;
        public static final int client_type = 2131558444;
        public static final int config_http_type = 2131558445;
        public static final int config_ip = 2131558446;
        public static final int config_port = 2131558447;
        public static final int contents_contact = 2131558448;
        public static final int contents_email = 2131558449;
        public static final int contents_location = 2131558450;
        public static final int contents_phone = 2131558451;
        public static final int contents_sms = 2131558452;
        public static final int contents_text = 2131558453;
        public static final int date_picker_dialog_title = 2131558460;
        public static final int date_time_set = 2131558461;
        public static final int dict_clear = 2131558463;
        public static final int dict_filter = 2131558464;
        public static final int dict_select = 2131558465;
        public static final int history_clear_one_history_text = 2131558473;
        public static final int history_clear_text = 2131558474;
        public static final int history_email_title = 2131558475;
        public static final int history_empty = 2131558476;
        public static final int history_empty_detail = 2131558477;
        public static final int history_send = 2131558478;
        public static final int history_title = 2131558479;
        public static final int illegal_argument_exception = 2131558482;
        public static final int io_exception = 2131558484;
        public static final int menu_encode_mecard = 2131558500;
        public static final int menu_encode_vcard = 2131558501;
        public static final int menu_help = 2131558502;
        public static final int menu_history = 2131558503;
        public static final int menu_settings = 2131558504;
        public static final int menu_share = 2131558505;
        public static final int msg_bulk_mode_scanned = 2131558516;
        public static final int msg_camera_framework_bug = 2131558517;
        public static final int msg_default_format = 2131558518;
        public static final int msg_default_meta = 2131558519;
        public static final int msg_default_mms_subject = 2131558520;
        public static final int msg_default_status = 2131558521;
        public static final int msg_default_time = 2131558522;
        public static final int msg_default_type = 2131558523;
        public static final int msg_encode_contents_failed = 2131558524;
        public static final int msg_error = 2131558525;
        public static final int msg_google_books = 2131558526;
        public static final int msg_google_product = 2131558527;
        public static final int msg_intent_failed = 2131558528;
        public static final int msg_invalid_value = 2131558529;
        public static final int msg_redirect = 2131558530;
        public static final int msg_sbc_book_not_searchable = 2131558531;
        public static final int msg_sbc_failed = 2131558532;
        public static final int msg_sbc_no_page_returned = 2131558533;
        public static final int msg_sbc_page = 2131558534;
        public static final int msg_sbc_results = 2131558535;
        public static final int msg_sbc_searching_book = 2131558536;
        public static final int msg_sbc_snippet_unavailable = 2131558537;
        public static final int msg_share_explanation = 2131558538;
        public static final int msg_share_text = 2131558539;
        public static final int msg_sure = 2131558540;
        public static final int msg_unmount_usb = 2131558541;
        public static final int net_invalid = 2131558543;
        public static final int preferences_actions_title = 2131558557;
        public static final int preferences_auto_focus_title = 2131558558;
        public static final int preferences_auto_open_web_title = 2131558559;
        public static final int preferences_bulk_mode_summary = 2131558560;
        public static final int preferences_bulk_mode_title = 2131558561;
        public static final int preferences_copy_to_clipboard_title = 2131558562;
        public static final int preferences_custom_product_search_summary = 2131558563;
        public static final int preferences_custom_product_search_title = 2131558564;
        public static final int preferences_decode_1D_industrial_title = 2131558565;
        public static final int preferences_decode_1D_product_title = 2131558566;
        public static final int preferences_decode_Aztec_title = 2131558567;
        public static final int preferences_decode_Data_Matrix_title = 2131558568;
        public static final int preferences_decode_PDF417_title = 2131558569;
        public static final int preferences_decode_QR_title = 2131558570;
        public static final int preferences_device_bug_workarounds_title = 2131558571;
        public static final int preferences_disable_barcode_scene_mode_title = 2131558572;
        public static final int preferences_disable_continuous_focus_summary = 2131558573;
        public static final int preferences_disable_continuous_focus_title = 2131558574;
        public static final int preferences_disable_exposure_title = 2131558575;
        public static final int preferences_disable_metering_title = 2131558576;
        public static final int preferences_front_light_auto = 2131558577;
        public static final int preferences_front_light_off = 2131558578;
        public static final int preferences_front_light_on = 2131558579;
        public static final int preferences_front_light_summary = 2131558580;
        public static final int preferences_front_light_title = 2131558581;
        public static final int preferences_general_title = 2131558582;
        public static final int preferences_history_summary = 2131558583;
        public static final int preferences_history_title = 2131558584;
        public static final int preferences_invert_scan_summary = 2131558585;
        public static final int preferences_invert_scan_title = 2131558586;
        public static final int preferences_name = 2131558587;
        public static final int preferences_orientation_title = 2131558588;
        public static final int preferences_play_beep_title = 2131558589;
        public static final int preferences_remember_duplicates_summary = 2131558590;
        public static final int preferences_remember_duplicates_title = 2131558591;
        public static final int preferences_result_title = 2131558592;
        public static final int preferences_scanning_title = 2131558593;
        public static final int preferences_search_country = 2131558594;
        public static final int preferences_supplemental_summary = 2131558595;
        public static final int preferences_supplemental_title = 2131558596;
        public static final int preferences_vibrate_title = 2131558597;
        public static final int progress_tip = 2131558598;
        public static final int pull_to_follow_tap_label = 2131558599;
        public static final int pull_to_follow_tap_label2 = 2131558600;
        public static final int pull_to_refresh_fail_label = 2131558601;
        public static final int pull_to_refresh_fail_label2 = 2131558602;
        public static final int pull_to_refresh_pull_label = 2131558603;
        public static final int pull_to_refresh_refreshing_label = 2131558604;
        public static final int pull_to_refresh_release_label = 2131558605;
        public static final int pull_to_refresh_tap_label = 2131558606;
        public static final int refresh_tips_empty = 2131558618;
        public static final int refresh_tips_failure = 2131558619;
        public static final int refresh_tips_loadfail = 2131558620;
        public static final int refresh_tips_loading = 2131558621;
        public static final int refresh_tips_loadover = 2131558622;
        public static final int refresh_tips_pull = 2131558623;
        public static final int refresh_tips_refreshing = 2131558624;
        public static final int refresh_tips_release = 2131558625;
        public static final int refresh_tips_success = 2131558626;
        public static final int result_address_book = 2131558627;
        public static final int result_calendar = 2131558628;
        public static final int result_email_address = 2131558629;
        public static final int result_geo = 2131558630;
        public static final int result_isbn = 2131558631;
        public static final int result_product = 2131558632;
        public static final int result_sms = 2131558633;
        public static final int result_tel = 2131558634;
        public static final int result_text = 2131558635;
        public static final int result_uri = 2131558636;
        public static final int result_wifi = 2131558637;
        public static final int sbc_name = 2131558638;
        public static final int socket_exception = 2131558651;
        public static final int socket_timeout_exception = 2131558652;
        public static final int txt_bt = 2131558705;
        public static final int txt_qd = 2131558805;
        public static final int unknown_host_exception = 2131558904;
        public static final int wifi_changing_network = 2131558905;
    }

    public static final class styleable {
        public static final int DictEditText_dateDrawbleId = 5;
        public static final int DictEditText_itemformate = 6;
        public static final int DictEditText_maxselect = 1;
        public static final int DictEditText_multiple = 0;
        public static final int DictEditText_multipleItemLayout = 2;
        public static final int DictEditText_selectIndex = 7;
        public static final int DictEditText_singleItemLayout = 3;
        public static final int DictEditText_textViewId = 4;
        public static final int DateEditText_pattern = 0;
        public static final int DateEditText_dateType = 1;
        public static final int DateEditText_drawbleId = 2;
        public static final int[] DateEditText = {R.attr.pattern, R.attr.dateType, R.attr.drawbleId};
        public static final int[] DictEditText = {R.attr.multiple, R.attr.maxselect, R.attr.multipleItemLayout, R.attr.singleItemLayout, R.attr.textViewId, R.attr.dateDrawbleId, R.attr.itemformate, R.attr.selectIndex};
    }

    public static final class xml {
        public static final int config = 2131165184;
    }
}
