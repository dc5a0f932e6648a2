/*
 * One calendar day: its day string, the RecyclingCalendarType entries listed on it and a list of
 * hour strings, all starting empty.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarDay implements Serializable {

    public List<RecyclingCalendarType> types    = new ArrayList<>();
    public List<String> hours                   = new ArrayList<>();
    public String day                           = "";
}
