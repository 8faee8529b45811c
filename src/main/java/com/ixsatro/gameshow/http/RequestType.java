/*
 * Maps each kind of server call to the path it is sent to, so code can name a call by its constant
 * and read the path with value(). Each path starts with '/' and holds no scheme or host, so it has
 * to be joined to a base address before use. The paths under the v2_ prefixes already carry a
 * ysx_api_version=2.0 query parameter, so any further parameters on them must be joined with '&'
 * rather than '?'.
 */
package com.ixsatro.gameshow.http;

public enum RequestType {

    LOGIN("/user/login"),

    LOAD_WELCOME_IMAGE("/index/get_run_image"),

    SAVE_USER_INFO("/v2_user/save_user_info?ysx_api_version=2.0"),

    LOAD_MAINPAGE_INFO("/index_action/get_index_action"),

    PRAISE("/up/add"),

    PLAY_MATE("/user/playmate"),

    WITH_FOCUS("/common/with_focus"),

    CANCEL_FOCUS("/common/cancel_focus"),

    GET_VIDEO_DETAIL("/v2_video/detail?ysx_api_version=2.0"),

    DELETE_VIDEO("/v2_video/del_video?ysx_api_version=2.0"),

    GET_REPRINT_DETAIL("/reprint/detail"),

    GET_VIDEO_BY_GAME("/video/get_game_video"),

    GET_VIDEO_BY_AUTHOR("/video/get_user_video"),

    GET_HOT_KEY("/hot_search/get_hot_search"),

    GET_USER_MESSAGE_TOTAL("/user/get_user_message_total"),

    GET_USER_INFO("/v2_user/get_user_info_by_uid?ysx_api_version=2.0"),

    /**
     * These four constants share one identical path, so value() cannot tell them apart. Only the
     * constant itself, compared with == or in a switch, keeps them distinct, and any difference in
     * what is asked for has to be carried outside this path.
     */
    GET_PLAYER_INFO_ALL("/v2_user/get_user_list?ysx_api_version=2.0"),

    GET_PLAYER_INFO_FOCUS("/v2_user/get_user_list?ysx_api_version=2.0"),

    GET_PLAYER_INFO_FANS("/v2_user/get_user_list?ysx_api_version=2.0"),

    GET_PLAYER_INFO_GAMES("/v2_user/get_user_list?ysx_api_version=2.0"),

    GET_GAME_INFO("/v2_game/get_game_info?ysx_api_version=2.0"),

    SREACH("/v2_search/index?ysx_api_version=2.0"),

    GET_DEFAULT_USER_INFO("/user/get_user_default_info"),

    SET_READED("/user/set_readed"),

    ADD_REPORT("/report/add_report"),

    ADD_SHARE_MSG("/user/add_share_msg"),

    MOBILE_REGISTER("/user/check_mob_register"),

    CHANGE_PWD("/user/change_pwd"),

    SEND_SMS("/send_sms/send"),

    CHECK_CODE("/send_sms/check_code"),

    FIND_GIRLS("/user/find_girls"),

    DAREN_LIST("/user/daren_list"),

    RECOMMENT_PLAYER("/user/recommend_list"),

    RECOMMENT_VIDEO("/v2_video/recommend_list?ysx_api_version=2.0"),

    RANDOM_VIDEO("/video/random_videos"),

    RECOMMENT_GAME("/v2_game/hot_games?ysx_api_version=2.0"),

    HOT_GAMES("/game/hot_games"),

    COMMENT("/comment/add_comment"),

    REPRINT("/reprint/add"),

    LOAD_COMMENT("/video/get_video_comment"),

    LOAD_HOT_VIDEO("/video/get_hot_video"),

    LOAD_SQUARE_VIDEO("/video/get_plaza_video"),

    LOAD_WEEK_HOT_VIDEO("/video/get_week_hot_video"),

    LOAD_USER_BY_NICK("/user/get_user_for_nick"),

    LOAD_USER_INFOS("/user/get_user_message"),

    LOAD_GAME_DOWNLOAD_PATH("/user/user_download"),

    LOAD_GET_ANCHOR_HOUSE("/anchor/get_anchor_house"),

    UPDATE_ANCHOR_HOUSE("/anchor/update_anchor_house"),

    GET_REPRINT_COMMENT("/reprint/get_reprint_comment"),

    GET_REPRINT_HOT_COMMENT("/reprint/get_reprint_hot_comment"),

    LOAD_INDEX_RECOMMEND_VIDEO("/v2_video/index_recommended?ysx_api_version=2.0"),

    GET_VIDEO_HOT_COMMENT("/video/get_video_hot_comment"),

    /**
     * Unlike most entries, these two paths have a single segment with no action part after it.
     */
    LOAD_ROOT_TOOLS("/root_tool"),

    CHECK_VERSION("/version"),

    GET_COMMENTARY_USER_RECOMM("/v2_recommended/get_commentary_user_recomm?ysx_api_version=2.0"),

    GET_MODULE_SWITCH("/v2_switchs/get_all_switch?ysx_api_version=2.0"),

    GET_REMCOMMEND_ACT("/v2_activity/get_recommend_activity_info?ysx_api_version=2.0"),

    GET_SHARE_NUM("/v2_activity/get_share_num?ysx_api_version=2.0"),

    GET_TAG_VIDEOS("/v2_tag_relation/get_tag_relation_video?ysx_api_version=2.0"),

    GET_TAG_DETAIL("/v2_tag/get_tag_detail?ysx_api_version=2.0"),

    GET_GAME("/v2_game/get_game_list?ysx_api_version=2.0"),

    SAVE_USER_ERROR_FILE("/v2_user/save_user_error_file_log?ysx_api_version=2.0"),

    COLLECT_VIDEO("/v2_collect/add?ysx_api_version=2.0"),

    /**
     * The collection list path has no action segment, unlike the add and remove paths around it.
     */
    GET_COLLECT_LIST("/v2_collect?ysx_api_version=2.0"),

    REMOVE_COLLECT_VIDEO("/v2_collect/remove?ysx_api_version=2.0"),

    LOAD_GAME_RECOMMEND_LIST("/v2_game/recommend_list?ysx_api_version=2.0"),
    /**
     * These two use the v2_send_sms paths, which are separate from the unversioned send_sms paths
     * of SEND_SMS and CHECK_CODE above.
     */
    BIND_PHONE_SEND("/v2_send_sms/send?ysx_api_version=2.0"),
    CHECK_BINDING_CODE("/v2_send_sms/check_binding_code?ysx_api_version=2.0");

    /**
     * Set once by the constructor and never changed; the enum keeps no other state.
     */
    private String url;

    RequestType(String url) {
        this.url = url;
    }

    /**
     * Returns the stored path unchanged, including any query string it carries.
     */
    public String value() {
        return this.url;
    }
}
