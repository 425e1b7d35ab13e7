package com.obterix.move;

public final class R {
    public static final class layout {
        public static final int activity_aaaaaa_test = 0x7f030000;
        public static final int activity_about = 0x7f030001;
        public static final int activity_account_bind = 0x7f030002;
        public static final int activity_account_edit = 0x7f030003;
        public static final int activity_avatar_name_edit = 0x7f030004;
        public static final int activity_chatting_settings = 0x7f030005;
        public static final int activity_comment = 0x7f030006;
        public static final int activity_float_view = 0x7f030007;
        public static final int activity_forget_password = 0x7f030008;
        public static final int activity_gender_age_edit = 0x7f030009;
        public static final int activity_height_weight_edit = 0x7f03000a;
        public static final int activity_home = 0x7f03000b;
        public static final int activity_imagepreview = 0x7f03000c;
        public static final int activity_imageselector = 0x7f03000d;
        public static final int activity_invite = 0x7f03000e;
        public static final int activity_login = 0x7f03000f;
        public static final int activity_mail_login = 0x7f030010;
        public static final int activity_mail_register = 0x7f030011;
        public static final int activity_medal_detail = 0x7f030012;
        public static final int activity_medal_list = 0x7f030013;
        public static final int activity_offine_map = 0x7f030014;
        public static final int activity_photo_proces = 0x7f030015;
        public static final int activity_register = 0x7f030016;
        public static final int activity_release_act = 0x7f030017;
        public static final int activity_riding_record_detail = 0x7f030018;
        public static final int activity_riding_record_more = 0x7f030019;
        public static final int activity_riding_screen = 0x7f03001a;
        public static final int activity_riding_statistical = 0x7f03001b;
        public static final int activity_road = 0x7f03001c;
        public static final int activity_road_create = 0x7f03001d;
        public static final int activity_road_detail = 0x7f03001e;
        public static final int activity_road_search = 0x7f03001f;
        public static final int activity_search = 0x7f030020;
        public static final int activity_settings = 0x7f030021;
        public static final int activity_share_other = 0x7f030022;
        public static final int activity_sign_edit = 0x7f030023;
        public static final int activity_style = 0x7f030024;
        public static final int activity_tts_settings = 0x7f030025;
        public static final int activity_version_guide = 0x7f030026;
        public static final int activity_watermark_share = 0x7f030027;
        public static final int activity_white_list_setting = 0x7f030028;
        public static final int activity_white_list_setting_dialog = 0x7f030029;
        public static final int adg_alert_dialog = 0x7f03002a;
        public static final int adg_progress_dialog = 0x7f03002b;
        public static final int adg_select_dialog = 0x7f03002c;
        public static final int adg_select_dialog_item = 0x7f03002d;
        public static final int adg_select_dialog_multichoice = 0x7f03002e;
        public static final int adg_select_dialog_singlechoice = 0x7f03002f;
        public static final int aliwx_activity_at_msg_list = 0x7f030030;
        public static final int aliwx_activity_send_at_msg_detail = 0x7f030031;
        public static final int aliwx_activity_videoplayer = 0x7f030032;
        public static final int aliwx_alert_dialog = 0x7f030033;
        public static final int aliwx_at_message_receive_item = 0x7f030034;
        public static final int aliwx_at_message_receive_item_title = 0x7f030035;
        public static final int aliwx_at_message_send_item = 0x7f030036;
        public static final int aliwx_audio_flipper_from = 0x7f030037;
        public static final int aliwx_audio_flipper_to = 0x7f030038;
        public static final int aliwx_black_progress_dialog = 0x7f030039;
        public static final int aliwx_chatting = 0x7f03003a;
        public static final int aliwx_chatting_bottom_selfhelp_menu_layout = 0x7f03003b;
        public static final int aliwx_chatting_detail = 0x7f03003c;
        public static final int aliwx_chatting_detail_audio_unread = 0x7f03003d;
        public static final int aliwx_chatting_detail_custom_msg = 0x7f03003e;
        public static final int aliwx_chatting_detail_download_image_progress = 0x7f03003f;
        public static final int aliwx_chatting_detail_download_video_init = 0x7f030040;
        public static final int aliwx_chatting_detail_download_video_progress = 0x7f030041;
        public static final int aliwx_chatting_detail_feedback_view = 0x7f030042;
        public static final int aliwx_chatting_detail_first_new_msg_notify = 0x7f030043;
        public static final int aliwx_chatting_detail_from = 0x7f030044;
        public static final int aliwx_chatting_detail_geo = 0x7f030045;
        public static final int aliwx_chatting_detail_gif = 0x7f030046;
        public static final int aliwx_chatting_detail_grid = 0x7f030047;
        public static final int aliwx_chatting_detail_hongbao_item = 0x7f030048;
        public static final int aliwx_chatting_detail_image_left = 0x7f030049;
        public static final int aliwx_chatting_detail_image_right = 0x7f03004a;
        public static final int aliwx_chatting_detail_item = 0x7f03004b;
        public static final int aliwx_chatting_detail_item_focus_item = 0x7f03004c;
        public static final int aliwx_chatting_detail_item_leftname = 0x7f03004d;
        public static final int aliwx_chatting_detail_item_sendstate = 0x7f03004e;
        public static final int aliwx_chatting_detail_item_time = 0x7f03004f;
        public static final int aliwx_chatting_detail_item_video_size_stub = 0x7f030050;
        public static final int aliwx_chatting_detail_left_from = 0x7f030051;
        public static final int aliwx_chatting_detail_left_name = 0x7f030052;
        public static final int aliwx_chatting_detail_left_right_head = 0x7f030053;
        public static final int aliwx_chatting_detail_list = 0x7f030054;
        public static final int aliwx_chatting_detail_merged_msg_item_left = 0x7f030055;
        public static final int aliwx_chatting_detail_merged_msg_item_right = 0x7f030056;
        public static final int aliwx_chatting_detail_msg_unread_count = 0x7f030057;
        public static final int aliwx_chatting_detail_phrase_list = 0x7f030058;
        public static final int aliwx_chatting_detail_play_video_btn = 0x7f030059;
        public static final int aliwx_chatting_detail_receive_state = 0x7f03005a;
        public static final int aliwx_chatting_detail_send_state = 0x7f03005b;
        public static final int aliwx_chatting_detail_show_gif_progress = 0x7f03005c;
        public static final int aliwx_chatting_detail_smily = 0x7f03005d;
        public static final int aliwx_chatting_detail_smily_radio = 0x7f03005e;
        public static final int aliwx_chatting_detail_upload_video_progress = 0x7f03005f;
        public static final int aliwx_chatting_detail_video_chat_item = 0x7f030060;
        public static final int aliwx_chatting_expand_view_pager_layout = 0x7f030061;
        public static final int aliwx_check_code = 0x7f030062;
        public static final int aliwx_circle_imageview = 0x7f030063;
        public static final int aliwx_cloud_chat_pwd_dialog = 0x7f030064;
        public static final int aliwx_cloud_pwd_settting_hint = 0x7f030065;
        public static final int aliwx_common_popup_bg = 0x7f030066;
        public static final int aliwx_common_simple_title = 0x7f030067;
        public static final int aliwx_contact_search_item = 0x7f030068;
        public static final int aliwx_contacts_header_layout = 0x7f030069;
        public static final int aliwx_contacts_layout = 0x7f03006a;
        public static final int aliwx_conversation_custom_view_item = 0x7f03006b;
        public static final int aliwx_custom_hybird = 0x7f03006c;
        public static final int aliwx_custom_item_without_head = 0x7f03006d;
        public static final int aliwx_default_chatting_title = 0x7f03006e;
        public static final int aliwx_empty_head_imageview = 0x7f03006f;
        public static final int aliwx_enlarge_enhanced_text = 0x7f030070;
        public static final int aliwx_enlarge_enhanced_text_activity = 0x7f030071;
        public static final int aliwx_enter_chatting_room_layout = 0x7f030072;
        public static final int aliwx_fast_send_photo_popup_window = 0x7f030073;
        public static final int aliwx_fast_send_photo_popup_window_cover = 0x7f030074;
        public static final int aliwx_feedback = 0x7f030075;
        public static final int aliwx_feedback_edit_view = 0x7f030076;
        public static final int aliwx_fragment_at_msg_list = 0x7f030077;
        public static final int aliwx_fragment_contacts = 0x7f030078;
        public static final int aliwx_fragment_send_at_message_detail = 0x7f030079;
        public static final int aliwx_friends_item = 0x7f03007a;
        public static final int aliwx_gif_smily_item = 0x7f03007b;
        public static final int aliwx_gif_smily_show_layout = 0x7f03007c;
        public static final int aliwx_image_detail_fragment = 0x7f03007d;
        public static final int aliwx_image_view = 0x7f03007e;
        public static final int aliwx_imageview = 0x7f03007f;
        public static final int aliwx_imageviewer = 0x7f030080;
        public static final int aliwx_list_dialog_item = 0x7f030081;
        public static final int aliwx_list_dialog_layout = 0x7f030082;
        public static final int aliwx_member_item = 0x7f030083;
        public static final int aliwx_message = 0x7f030084;
        public static final int aliwx_message_item = 0x7f030085;
        public static final int aliwx_message_layout = 0x7f030086;
        public static final int aliwx_msg_time_layout = 0x7f030087;
        public static final int aliwx_multi_image_player = 0x7f030088;
        public static final int aliwx_multi_pick_album = 0x7f030089;
        public static final int aliwx_multi_pick_album_item = 0x7f03008a;
        public static final int aliwx_multi_pick_gallery = 0x7f03008b;
        public static final int aliwx_multi_pick_gallery_item = 0x7f03008c;
        public static final int aliwx_notify_title = 0x7f03008d;
        public static final int aliwx_pull_down_refresh_toast = 0x7f03008e;
        public static final int aliwx_pull_to_refresh_header = 0x7f03008f;
        public static final int aliwx_pull_to_refresh_header_1 = 0x7f030090;
        public static final int aliwx_recent_select_item = 0x7f030091;
        public static final int aliwx_record_dialog = 0x7f030092;
        public static final int aliwx_redpackage_popup_window = 0x7f030093;
        public static final int aliwx_redpackage_popup_window_cover = 0x7f030094;
        public static final int aliwx_redpackage_popup_window_gray_cover = 0x7f030095;
        public static final int aliwx_reply_bar_select = 0x7f030096;
        public static final int aliwx_search_text = 0x7f030097;
        public static final int aliwx_select_dialog = 0x7f030098;
        public static final int aliwx_select_dialog_item = 0x7f030099;
        public static final int aliwx_select_dialog_multichoice = 0x7f03009a;
        public static final int aliwx_select_dialog_singlechoice = 0x7f03009b;
        public static final int aliwx_select_forward_view = 0x7f03009c;
        public static final int aliwx_select_friend = 0x7f03009d;
        public static final int aliwx_select_friends_bottom = 0x7f03009e;
        public static final int aliwx_select_normal_popupview = 0x7f03009f;
        public static final int aliwx_select_success_normal_popupview_ = 0x7f0300a0;
        public static final int aliwx_select_success_popupview = 0x7f0300a1;
        public static final int aliwx_select_tribes_item = 0x7f0300a2;
        public static final int aliwx_self_help_menu_click_progress_layout = 0x7f0300a3;
        public static final int aliwx_self_menu = 0x7f0300a4;
        public static final int aliwx_send_at_msg_detail_contact_item = 0x7f0300a5;
        public static final int aliwx_sliding_tab_receive = 0x7f0300a6;
        public static final int aliwx_sliding_tab_send = 0x7f0300a7;
        public static final int aliwx_smiley_detail_layout = 0x7f0300a8;
        public static final int aliwx_smiley_indicator_item = 0x7f0300a9;
        public static final int aliwx_smiley_layout = 0x7f0300aa;
        public static final int aliwx_smily_delete_button = 0x7f0300ab;
        public static final int aliwx_smily_item = 0x7f0300ac;
        public static final int aliwx_template_audio_item = 0x7f0300ad;
        public static final int aliwx_template_cloud_auto_reply_item = 0x7f0300ae;
        public static final int aliwx_template_custom_item = 0x7f0300af;
        public static final int aliwx_template_flex_grid_item = 0x7f0300b0;
        public static final int aliwx_template_flow_item = 0x7f0300b1;
        public static final int aliwx_template_horizontal_item = 0x7f0300b2;
        public static final int aliwx_template_image_text_item = 0x7f0300b3;
        public static final int aliwx_template_text_item = 0x7f0300b4;
        public static final int aliwx_template_vertical_item = 0x7f0300b5;
        public static final int aliwx_template_webview_item = 0x7f0300b6;
        public static final int aliwx_title_bar_shadow = 0x7f0300b7;
        public static final int aliwx_title_self_state = 0x7f0300b8;
        public static final int aliwx_tooltip_chatwindow = 0x7f0300b9;
        public static final int aliwx_tooltip_chatwindow_2 = 0x7f0300ba;
        public static final int aliwx_tooltip_chatwindow_rec_funbar = 0x7f0300bb;
        public static final int aliwx_tooltip_chatwindow_rec_text = 0x7f0300bc;
        public static final int aliwx_tooltip_head = 0x7f0300bd;
        public static final int aliwx_tooltip_popwindows = 0x7f0300be;
        public static final int aliwx_tribe_member_item = 0x7f0300bf;
        public static final int aliwx_tribe_member_layout = 0x7f0300c0;
        public static final int aliwx_viewlet_remote_user = 0x7f0300c1;
        public static final int app_dowmload_notification_layout = 0x7f0300c2;
        public static final int chatting_selfhelp_menu_bar = 0x7f0300c3;
        public static final int chatting_selfhelp_sub_menu_item = 0x7f0300c4;
        public static final int chatting_selfhelp_sub_menu_list = 0x7f0300c5;
        public static final int dialog_challenge_result = 0x7f0300c6;
        public static final int dialog_record_upload_result = 0x7f0300c7;
        public static final int dialog_share = 0x7f0300c8;
        public static final int dialog_tribe_msg_rec = 0x7f0300c9;
        public static final int dialog_upload_result = 0x7f0300ca;
        public static final int emoji_layout = 0x7f0300cb;
        public static final int float_ball = 0x7f0300cc;
        public static final int fragment_account = 0x7f0300cd;
        public static final int fragment_community = 0x7f0300ce;
        public static final int fragment_goods_card = 0x7f0300cf;
        public static final int fragment_home = 0x7f0300d0;
        public static final int fragment_imagepreview = 0x7f0300d1;
        public static final int fragment_itempage = 0x7f0300d2;
        public static final int fragment_riding = 0x7f0300d3;
        public static final int fragment_top = 0x7f0300d4;
        public static final int fragment_trail = 0x7f0300d5;
        public static final int goods_item_layout = 0x7f0300d6;
        public static final int im_item_custom = 0x7f0300d7;
        public static final int include_pickerview_topbar = 0x7f0300d8;
        public static final int item_best_info = 0x7f0300d9;
        public static final int item_best_info_ex = 0x7f0300da;
        public static final int item_camera = 0x7f0300db;
        public static final int item_comment = 0x7f0300dc;
        public static final int item_contacts = 0x7f0300dd;
        public static final int item_filter = 0x7f0300de;
        public static final int item_folder = 0x7f0300df;
        public static final int item_follow_both = 0x7f0300e0;
        public static final int item_medal = 0x7f0300e1;
        public static final int item_msg = 0x7f0300e2;
        public static final int item_none_content = 0x7f0300e3;
        public static final int item_offline_map = 0x7f0300e4;
        public static final int item_offline_map_group = 0x7f0300e5;
        public static final int item_picture = 0x7f0300e6;
        public static final int item_rank = 0x7f0300e7;
        public static final int item_rank_head = 0x7f0300e8;
        public static final int item_riding_dynamic = 0x7f0300e9;
        public static final int item_riding_record = 0x7f0300ea;
        public static final int item_road_info = 0x7f0300eb;
        public static final int item_road_point = 0x7f0300ec;
        public static final int item_road_search = 0x7f0300ed;
        public static final int item_tribe_account = 0x7f0300ee;
        public static final int item_white_list_group = 0x7f0300ef;
        public static final int layout_basepickerview = 0x7f0300f0;
        public static final int layout_challenge = 0x7f0300f1;
        public static final int layout_challenge_detail_head = 0x7f0300f2;
        public static final int layout_challenge_medal = 0x7f0300f3;
        public static final int layout_challenge_share = 0x7f0300f4;
        public static final int layout_challenge_user = 0x7f0300f5;
        public static final int layout_chart_marker = 0x7f0300f6;
        public static final int layout_comment_input = 0x7f0300f7;
        public static final int layout_common_progress = 0x7f0300f8;
        public static final int layout_countdown = 0x7f0300f9;
        public static final int layout_error = 0x7f0300fa;
        public static final int layout_follow = 0x7f0300fb;
        public static final int layout_follow_request_dialog = 0x7f0300fc;
        public static final int layout_level_upgrade = 0x7f0300fd;
        public static final int layout_listview = 0x7f0300fe;
        public static final int layout_listview_notitle = 0x7f0300ff;
        public static final int layout_map_info_window = 0x7f030100;
        public static final int layout_medal_detail = 0x7f030101;
        public static final int layout_medal_share = 0x7f030102;
        public static final int layout_offline_map_header = 0x7f030103;
        public static final int layout_page_loading = 0x7f030104;
        public static final int layout_photo_proces_page = 0x7f030105;
        public static final int layout_riding_map = 0x7f030106;
        public static final int layout_riding_record = 0x7f030107;
        public static final int layout_riding_table = 0x7f030108;
        public static final int layout_riding_table_page_0 = 0x7f030109;
        public static final int layout_riding_table_page_1 = 0x7f03010a;
        public static final int layout_search = 0x7f03010b;
        public static final int layout_style_listview = 0x7f03010c;
        public static final int layout_stylelistview = 0x7f03010d;
        public static final int layout_top_page_view = 0x7f03010e;
        public static final int layout_update = 0x7f03010f;
        public static final int layout_user = 0x7f030110;
        public static final int layout_watermark_0 = 0x7f030111;
        public static final int layout_watermark_1 = 0x7f030112;
        public static final int layout_watermark_2 = 0x7f030113;
        public static final int layout_watermark_3 = 0x7f030114;
        public static final int layout_watermark_4 = 0x7f030115;
        public static final int layout_watermark_5 = 0x7f030116;
        public static final int layout_watermark_location_left = 0x7f030117;
        public static final int layout_watermark_location_right = 0x7f030118;
        public static final int layout_watermark_location_top = 0x7f030119;
        public static final int local_notification_layout = 0x7f03011a;
        public static final int ls_common_title = 0x7f03011b;
        public static final int main = 0x7f03011c;
        public static final int merrorview = 0x7f03011d;
        public static final int meta_footer = 0x7f03011e;
        public static final int mfooterview = 0x7f03011f;
        public static final int mheaderview = 0x7f030120;
        public static final int net_loading_layout = 0x7f030121;
        public static final int pickerview_options = 0x7f030122;
        public static final int pickerview_time = 0x7f030123;
        public static final int self_help_menu_bar_new = 0x7f030124;
        public static final int self_help_menu_item = 0x7f030125;
        public static final int self_help_menu_layout = 0x7f030126;
        public static final int shop_layout = 0x7f030127;
        public static final int style_comment = 0x7f030128;
        public static final int style_footer = 0x7f030129;
        public static final int style_hot_info = 0x7f03012a;
        public static final int style_riding_dynamic = 0x7f03012b;
        public static final int style_title = 0x7f03012c;
        public static final int style_trail = 0x7f03012d;
        public static final int top_common = 0x7f03012e;
        public static final int umeng_socialize_oauth_dialog = 0x7f03012f;
        public static final int umeng_socialize_share = 0x7f030130;
        public static final int upush_notification = 0x7f030131;
        public static final int waiting_layout = 0x7f030132;
        public static final int window_folder = 0x7f030133;
    }

    public static final class id {
        public static final int FILL = 0x7f0a001a;

        public static final int Lin = 0x7f0a0387;

        public static final int PullToRefreshExpandableListViewID = 0x7f0a0000;

        public static final int PullToRefreshListViewID = 0x7f0a0001;

        public static final int STROKE = 0x7f0a001b;

        public static final int account_background = 0x7f0a005b;

        public static final int account_head_panel = 0x7f0a005a;

        public static final int account_name = 0x7f0a005e;

        public static final int account_name_edit = 0x7f0a0061;

        public static final int account_name_edit_panel = 0x7f0a005f;

        public static final int account_name_panel = 0x7f0a005d;

        public static final int account_point = 0x7f0a0098;

        public static final int accounttab = 0x7f0a0097;

        public static final int activities = 0x7f0a03ac;

        public static final int activities_count = 0x7f0a03ad;

        public static final int ad_layout = 0x7f0a04e3;

        public static final int ad_panel = 0x7f0a04e4;

        public static final int ad_view = 0x7f0a0514;

        public static final int addRoad = 0x7f0a011f;

        public static final int addRoadPanel = 0x7f0a011e;

        public static final int add_record_panel = 0x7f0a00d7;

        public static final int address = 0x7f0a0456;

        public static final int addressIcon = 0x7f0a04dd;

        public static final int addressPanel = 0x7f0a04dc;

        public static final int address_info = 0x7f0a048d;

        public static final int afterDescendants = 0x7f0a0044;

        public static final int age = 0x7f0a00e2;

        public static final int age_label = 0x7f0a008b;

        public static final int age_panel = 0x7f0a0066;

        public static final int age_text = 0x7f0a0067;

        public static final int album_iv = 0x7f0a02bf;

        public static final int album_list = 0x7f0a02bd;

        public static final int album_name = 0x7f0a02c0;

        public static final int album_num = 0x7f0a02c1;

        public static final int album_pic = 0x7f0a02be;

        public static final int alertTitle = 0x7f0a015e;

        public static final int align_target = 0x7f0a02a3;

        public static final int aliwx_at_content = 0x7f0a0257;

        public static final int aliwx_at_image = 0x7f0a0258;

        public static final int aliwx_at_msg_unread = 0x7f0a0259;

        public static final int aliwx_cancel_search = 0x7f0a02e9;

        public static final int aliwx_coin = 0x7f0a02df;

        public static final int aliwx_download_fail = 0x7f0a017f;

        public static final int aliwx_dummy_list_top = 0x7f0a026d;

        public static final int aliwx_empty_image = 0x7f0a0268;

        public static final int aliwx_empty_text = 0x7f0a0269;

        public static final int aliwx_fb_edit_tv = 0x7f0a025f;

        public static final int aliwx_fragment_contacts = 0x7f0a0266;

        public static final int aliwx_friends_letter = 0x7f0a026b;

        public static final int aliwx_friends_overlay = 0x7f0a026c;

        public static final int aliwx_gallery = 0x7f0a0366;

        public static final int aliwx_head = 0x7f0a024e;

        public static final int aliwx_info1 = 0x7f0a02e1;

        public static final int aliwx_info2 = 0x7f0a02e2;

        public static final int aliwx_list_dialog_cancel_btn = 0x7f0a029d;

        public static final int aliwx_list_dialog_item = 0x7f0a0299;

        public static final int aliwx_list_dialog_item_check = 0x7f0a029a;

        public static final int aliwx_list_dialog_list = 0x7f0a029c;

        public static final int aliwx_list_dialog_title = 0x7f0a029b;

        public static final int aliwx_list_top = 0x7f0a024c;

        public static final int aliwx_listview = 0x7f0a026a;

        public static final int aliwx_noresult_arrow = 0x7f0a02ed;

    }

    public static final class integer {
        public static final int aliwx_max_chat_inputtext_lines = 0x7f0b0000;
        public static final int aliwx_max_chatting_word_length = 0x7f0b0001;
        public static final int aliwx_max_gif_in_wifi_size = 0x7f0b0002;
        public static final int aliwx_max_gif_not_wifi_size = 0x7f0b0003;
        public static final int aliwx_once_read_msg_size = 0x7f0b0004;
        public static final int aliwx_visible = 0x7f0b0005;
        public static final int animation_default_duration = 0x7f0b0006;
    }

}
