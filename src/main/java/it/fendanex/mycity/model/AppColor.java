/*
 * Holds three color strings, named start, end and primary, that a City carries as app_colors.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class AppColor implements Serializable {

    public String start;
    public String end;
    public String primary;
}
