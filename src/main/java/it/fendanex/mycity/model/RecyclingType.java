/*
 * A titled type with an icon URL, a color and acceptable and not acceptable texts.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class RecyclingType implements Serializable {

    public int id;
    public String icon_url;
    public String title;
    public String color;
    public String acceptable;
    public String not_acceptable;

}
