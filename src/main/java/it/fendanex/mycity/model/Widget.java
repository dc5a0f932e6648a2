/*
 * A titled group of Info records tagged with a type string.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class Widget implements Serializable {

    /**
     * Known type values; some constant names differ from their strings, such as WIDGET_ISTANZE
     * holding "forms" and WIDGET_AGENDA holding "agendas", so compare against the constants, not
     * the names.
     */
    public static final String WIDGET_HIGHLIGHTS  = "dynamic_highlights";
    public static final String WIDGET_NEWS        = "latest_news";
    public static final String WIDGET_EVENTI      = "upcoming_events";
    public static final String WIDGET_ISTANZE     = "forms";
    public static final String WIDGET_REPORTS     = "widget_reports";
    public static final String WIDGET_AGENDA      = "agendas";
    public static final String WIDGET_SURVEYS     = "widget_surveys";

    public String title;
    public String type;
    public List<Info> data;
}
