/*
 * A key and value pair with an icon URL and an integer resource id.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class Meta implements Serializable {

    public String key;
    public String value;
    public String icon_url;

    public int icon_res_id;
}
