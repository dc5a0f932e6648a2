/*
 * Describes one city's configuration: names, URLs and media for logos, images and videos, app
 * styling, a user policy, and flags that hide login options. Its one method reads those flags to
 * tell whether any way to log in remains.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class City implements Serializable {

    public int id;
    public String name;
    public String name_prefix;
    public String url;
    public String site_logo_url;
    public String zip_code;
    public String app_logo_url;
    public String app_image_url;
    public String app_background;
    public String app_style;
    public String app_login_background;
    public String app_login_image_url;
    public String app_login_video_url;
    public String app_slogan;
    public String app_video_url;
    public int is_active;


    public String user_policy;
    public String user_policy_last_update;

    //app color
    public AppColor app_colors;

    //hide
    public int hide_spid_login;
    public int hide_ciecns_login;
    public int hide_login;
    public int hide_facebook_login;
    public int hide_mycity_login;

    /**
     * Named values for style strings; nothing in this class reads them.
     */
    public static final String STYLE_NEW = "mobile_modern";
    public static final String STYLE_OLD = "mobile_classic";


    /**
     * Returns false when hide_login is 1, or when every way of logging in is hidden.
     */
    public boolean isScenarioAuthenticable(){
        if(hide_login == 1)
            return false;

        if(hide_ciecns_login ==1 && hide_facebook_login ==1 && hide_mycity_login ==1 && hide_spid_login ==1)
            return false;

        return true;
    }
}
