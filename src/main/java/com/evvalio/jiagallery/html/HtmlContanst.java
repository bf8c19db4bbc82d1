package com.evvalio.jiagallery.html;

public class HtmlContanst {

    /**
     * Action identifiers are matched as exact strings, so case and spelling inside each value must
     * stay as written. For example, ACTION_CREATE_BID ends in mixed-case BidRequirement while most
     * others are upper case.
     */
    public static final String ACTION_CHAT = "com.evvalio.jiagallery.action.CHAT";
    public static final String ACTION_COMMNETS = "com.evvalio.jiagallery.action.COMMENTS";
    public static final String ACTION_BID_REVIE = "com.evvalio.jiagallery.action.BID_REVIEW";
    public static final String ACTION_LOAD_JS = "com.evvalio.jiagallery.action.LOADJS";

    public static final String ACTION_BID_DETAIL = "com.evvalio.jiagallery.action.BIDDETAIL";
    public static final String ACTION_HOUSE_DETAIL = "com.evvalio.jiagallery.action.HOUSEDETAIL";
    public static final String ACTION_HOUSE_UPLOAD = "com.evvalio.jiagallery.action.HOUSEUPLOAD";
    public static final String ACTION_SWITCH_LOGIN = "com.evvalio.jiagallery.action.SWITCHLOGIN";
    public static final String ACTION_HOUSE_SEARCH = "com.evvalio.jiagallery.action.HOUSESEARCH";
    public static final String ACTION_MESSAGE_CENTER = "com.evvalio.jiagallery.action.MESSAGECENTER";
    public static final String ACTION_LOGIN = "com.evvalio.jiagallery.action.LOGIN";
    public static final String ACTION_DESIGNER_DETAIL = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
    public static final String ACTION_DESIGN_CASE_DETAIL = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
    public static final String ACTION_MORE_DESIGN_CASE = "com.evvalio.jiagallery.action.MOREDESIGNCASE";
    public static final String ACTION_MY_COMMENT = "com.evvalio.jiagallery.action.MYCOMMENT";
    public static final String ACTION_DECORATION_DETAIL = "com.evvalio.jiagallery.action.DECORATIONDETAIL";
    public static final String ACTION_GET_CITY = "com.evvalio.jiagallery.action.GETCITY";
    /**
     * The value ends in MINE rather than echoing the field name, so code matching this action must
     * use the constant, not a string derived from the name.
     */
    public static final String ACTION_USER_CENTER = "com.evvalio.jiagallery.action.MINE";

    public static final String ACTION_CREATE_BID = "com.evvalio.jiagallery.action.BidRequirement";
    public static final String ACTION_CREATE_REQUIRE = "com.evvalio.jiagallery.action.CREATEREQUIRE";
    public static final String ACTION_EVENT_INDEX_DESIGNER = "com.evvalio.jiagallery.action.EVENT_INDEX_DESIGNER";
    public static final String ACTION_EVENT_INDEX = "com.evvalio.jiagallery.action.EVENT_INDEX";
    public static final String ACTION_EVENT_INDEX_DESIGNER_CASE_DETAIL = "com.evvalio.jiagallery.action.EVENT_INDEX_DESIGNER_CASE_DETAIL";
    public static final String ACTION_EVENT_LUCK_EVENT_INDEX = "com.evvalio.jiagallery.action.EVENT_LUCK_EVENT_INDEX";
    public static final String ACTION_SUBMIT_REQUIREMENT = "com.evvalio.jiagallery.action.submit.requirement";
    public static final String ACTION_RECOMMEDATION = "com.evvalio.jiagallery.action.recommendation.designer";
    public static final String ACTION_SINGLE_INSPIRATION = "com.evvalio.jiagallery.action.single_inspirition";
    public static final String ACTION_INSPIRATION = "com.evvalio.jiagallery.action.INSPIRATION";
    public static final String ACTION_USER_COMPLETE_DEGREE = "com.evvalio.jiagallery.action.user.complete_degreea";

    /**
     * Short keys used as names or link targets; unlike the action identifiers they carry no
     * package prefix.
     */
    public static final String RETURN_URL            = "returnUrl";
    public static final String PATH                   = "path";
    public static final String USER_ID                = "userId";
    public static final String BACK_URL               = "back_url";
    public static final String BACK                   = "activity_finish";
    public static final String ACTIVITY_FINISH        = "tukuapp://" + BACK;
    public static final String DESIGNER_RETURN        = "designer_return";
    public static final String DESIGNER_SHARE         = "designer_share";
    public static final String DESIGNER_DETAIL        = "designer_detail";
    public static final String HOST_DESIGNER          = "/designer/";

    public static final String INSPIRATION            = "inspiration";
    public static final String INSPIRATION_DEATIL     = "inspiration_detail";

    public static final String HOUSE_SEARCH           = "house_search";
    public static final String HOUSE_DETAIL           = "house_detail";
    public static final String BID_REQUIRE_LIST       = "bid_require_list";
    /**
     * Joins two keys with a hyphen, giving get_city-house_search; the later hyphenated keys such
     * as login-create_bid use the same two-key form.
     */
    public static final String GET_CITY               = "get_city-" + HOUSE_SEARCH;
    public static final String COMMENT                = "comment";
    /**
     * Same word as COMMENT but with a leading slash, so this is the path form for use after DOMAIN
     * while COMMENT is the bare key.
     */
    public static final String HOST_COMMENTS          = "/comment";

    public static final String COMMENT_RETURN         = "comment_return";

    public static final String HOST_BID_REQUIREMENT   = "/bid/user/requirement";

    public static final String USER_CENTER            = "user_center";
    public static final String USER_CENTER_RETURN     = "user_center_return";
    public static final String HOST_USER_CENTER       = "/user_center";
    public static final String CREATE_BID             = "create_bid";
    public static final String CREATE_REQUIRE         = "create_require";
    public static final String MY_CARED_DESIGNER      = "my_cared_designer";
    public static final String MY_DESIGN              = "my_design";
    public static final String MY_COMMENT             = "my_comment";
    public static final String MY_COLLECTION          = "my_collection";
    public static final String MY_INFO                = "my_info";
    public static final String MESSAGE_CENTER         = "message_center";
    public static final String CHAT                   = "chat";
    public static final String BID_REVIEW             = "bid_review";
    public static final String BID_DETAIL             = "bid_detail";

    /**
     * 登录
     */
    public static final String LOGIN                  = "login";

    /**
     * Base address with no trailing slash, so paths passed to getAbsoluteUrl must supply the
     * leading slash themselves.
     */
    public static final String DOMAIN                 = "http://gallery-wap.example";
    public static final String SCHEME                 = "tukuapp";
    public static final String TRACKER                = "tracker";
    /**
     * This and USER_CENTER_RETURN_URL both equal the tukuapp scheme plus :// plus
     * USER_CENTER_RETURN, so a string comparison cannot tell them apart.
     */
    public static final String BID_REQUIREMENT_RETURN = "tukuapp://user_center_return";
    public static final String USER_CENTER_RETURN_URL = "tukuapp://user_center_return";
    public static final String MY_CARED_DESIGNER_RETURN_URL = "tukuapp://my_cared_designer";
    public static final String MY_DESIGN_RETURN_URL = "tukuapp://my_design";
    public static final String MY_COMMENT_RETURN_URL = "tukuapp://my_comment";
    public static final String MY_INFO_RETURN_URL = "tukuapp://my_info";
    public static final String MY_COLLECTION_RETURN_URL = "tukuapp://my_collection";
    public static final String HOST_INDEX = "/index";
    public static final String HOST_MY_FAVORITE = "/favorites";
    public static final String HOST_ATTENTION_DESIGNER =  "/user-center/attention-designer";
    public static final String DESIGN_CASE_DETAIL = "design_case_detail";
    public static final String HOST_DESIGN_CASE_LIST = "/design-case";
    public static final String MORE_DESIGN_CASE = "more_design_case";
    public static final String DESIGN_CASE_LIST_RETURN = "design_case_list_return";
    public static final String DESIGN_CASE_SHARE = "design_case_share";
    public static final String DESIGN_CASE_DETAIL_RETURN = "design_case_detail_return";
    public static final String HOST_MY_DESIGN_CASE = "/designer/my-designCase";
    public static final String HOST_DESIGNER_MY_DESIGN = "/designer-my-design";
    public static final String FULL_IMAGE     = "design_case_image";

    public static final String EVENT_INDEX = "event_index";
    /**
     * event_designer-event_index
     */
    public static final String EVENT_INDEX_DESIGNER = "event_designer-event_index";
    /**
     * login-create_bid
     */
    public static final String EVENT_LOGIN_CREATE_BID = "login-create_bid";
    /**
     * house_upload-create_bid
     */
    public static final String HOUSE_UPLOAD = "house_upload-create_bid";
    /**
     * These values differ from the field names (create_require_option, bid_myself), so lookups
     * must go through the constants rather than the names.
     */
    public static final String SUBMIT_REQUIREMENT = "create_require_option";
    public static final String RECOMMEDATION = "bid_myself";

    public static final String EVENT_GET_REWARD = "event_get_reward";
    /**
     * EVENT_INDEX_DESIGNER_CASE_DETAIL
     */
    public static final String EVENT_INDEX_DESIGNER_CASE_DETAIL = "event_design_case-event_designer";
    /**
     * EVENT_LUCK_EVENT_INDEX
     */
    public static final String EVENT_LUCK_EVENT_INDEX = "event_lucky-event_index";
    public static final String EVENT_LOGIN_LUCKY = "login-event_lucky";
    /**
     * A bare host name with no scheme or path, unlike DOMAIN; passing it to getAbsoluteUrl would
     * run the two host names together.
     */
    public static final String BACK_DESIGNER_YULAN = "gallery-preview.example";

    public static String getAbsoluteUrl(String url) {
        return DOMAIN + url;
    }


}
