/*
 * An entry listed in CalendarDay.types: ids, day, title, description, colors, type name and an
 * hour range held as strings.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class RecyclingCalendarType implements Serializable {

    public int id;
    public int waste_zone_id;
    public String day;
    public String title;
    public String description;
    public String color;
    public String type_name;
    public String type_color;
    public String hour_from;
    public String hour_to;
}
