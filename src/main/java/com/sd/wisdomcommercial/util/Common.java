/*
 * Holds app-wide constants and shared static state: preference keys, response codes, the server
 * base address, and values filled in at runtime such as the version number, the update path, the
 * last location and the recently viewed companies.
 */
package com.sd.wisdomcommercial.util;

import com.baidu.location.BDLocation;
import com.sd.wisdomcommercial.entiy.Company;

import java.util.ArrayList;

public class Common {
    public static final String LOGIN_DIRE="directlogin";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_pwd";
    public static final String USER_ID = "user_id";
    public static final String USER_PHONE = "user_phone";
    public static final String PUSH_SWITCH = "push_switch";
    public static final String ID = "user_ids";
    public static final String NAME = "user_names";
    public static final String ISLOGIN = "is_login";
    public static final String CURRENT_CITY = "current_city";
    
    /**
     * Replies carry their status under this key, and a value equal to RESPONSE_SUCCESS means the
     * request succeeded.
     */
    public static final String RESPONSE_SUCCESS_CODE = "code";
    public static final String RESPONSE_SUCCESS="0";
    public static final String RESPONSE_SUCCESS_BLACK="109";
    
    public static final String URL= "http://server.example:8092";
    
    /**
     * Stays empty until a system-properties reply assigns it, and UpdateApp then reports no
     * update.
     */
    public static String VERSION_NUMBER = "";
    public static String APP_UPDATE_URL = "";
    public static BDLocation mBDLocation;
    /**
     * Replaced by the server-supplied file address once system properties load.
     */
    public static String SERVER_FILE_ADDRESSS = "http://server.example:8092/resource";
    
    public static ArrayList<Company> recentExploreCompanyList = new ArrayList<Company>();
}
