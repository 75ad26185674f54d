/*
 * Gathers the app's shared keys, type names, modes, request codes and server addresses in one
 * place, so that screens, preferences and network calls all use the same values. Most are
 * compile-time constants, but the URLs are built when the class loads, from a domain that is read
 * only once.
 */
package com.taldetia.calendar.common;

import com.taldetia.calendar.BuildConfig;

/**
 * Keys, preference names, post types, modes, request codes and the server's URLs.
 * The URLs start from BuildConfig.ApiDomain unless the system property api.domain replaces it.
 */
public class ProjectInfo {

    public static final String log_tag = "TaldetiaCalendar";

    // intent / bundle keys
    public static final String key_authorization = "authorization";
    public static final String key_data = "data";
    public static final String key_date = "date";
    public static final String key_id = "id";
    public static final String key_mode = "mode";
    public static final String key_phone = "phone";
    public static final String key_position = "position";
    public static final String key_type = "type";
    public static final String key_url = "url";

    // preference keys
    public static final String pref_key_profile = "profile";
    public static final String pref_key_total_score = "total_score";
    public static final String pref_key_home_tutorial = "home_tutorial";

    // post types, as the server sends them
    public static final String type_video = "video";
    public static final String type_audio_story = "audio_story";
    public static final String type_text_story = "text_story";
    public static final String type_postal_card = "postal_card";
    public static final String type_tag_line = "tag_line";
    public static final String type_newspaper = "newspaper";
    public static final String type_puzzle = "puzzle";
    public static final String type_presage = "presage";
    public static final String type_fixture = "fixture";

    // event editor modes
    public static final int mode_new = 0;
    public static final int mode_edit = 1;

    // request codes
    public static final int request_id_event_activity = 2001;
    /**
     * The two request codes differ so that a returned result can be matched to the screen that was
     * opened.
     */
    public static final int request_id_puzzle_activity = 2002;

    // server
    private static final String DOMAIN = System.getProperty("api.domain", BuildConfig.ApiDomain);

    public static final String url_register_device = DOMAIN + "/api/devices/register/";
    public static final String url_app_config = DOMAIN + "/api/config/";
    public static final String url_wall_list = DOMAIN + "/api/walls/";
    /**
     * The placeholders are filled with String.format, start first and then end; both use %s, so
     * the string form of any value is accepted.
     */
    public static final String url_timed_posts = DOMAIN + "/api/posts/?start=%s&end=%s";
    /**
     * %d needs an integral argument such as a long id; passing a String makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String url_text_story = DOMAIN + "/api/stories/%d/";
    public static final String url_postal_card = DOMAIN + "/api/postal-cards/%d/";
    public static final String url_puzzle_list = DOMAIN + "/api/puzzles/";
    public static final String url_puzzle = DOMAIN + "/api/puzzles/%d/";
    public static final String url_puzzle_try_question = DOMAIN + "/api/puzzles/try/";
    public static final String url_register_phone_number = DOMAIN + "/api/members/register/";
    public static final String url_members_login = DOMAIN + "/api/members/login/";
    public static final String url_make_premium = DOMAIN + "/api/members/premium/";
    public static final String url_feedback = DOMAIN + "/api/feedback/";
    public static final String url_lottery_total_score = DOMAIN + "/api/lottery/score/";
    public static final String url_lottery_list = DOMAIN + "/api/lottery/";
    /**
     * Here the id goes in through %s, so any value works; a lottery id of 12, for example, gives
     * the path /api/lottery/12/ticket/ after the domain.
     */
    public static final String url_lottery_get_ticket = DOMAIN + "/api/lottery/%s/ticket/";
    public static final String url_lottery_list_done = DOMAIN + "/api/lottery/done/";
    public static final String url_lottery_winners_list = DOMAIN + "/api/lottery/%s/winners/";
    public static final String url_lottery_point_log = DOMAIN + "/api/lottery/points/";
}
