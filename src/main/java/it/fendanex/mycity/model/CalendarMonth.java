/*
 * Groups CalendarDay entries under a month string; it nests inside CalendarYear, and both fields
 * start empty.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarMonth implements Serializable {

    public List<CalendarDay> days = new ArrayList<>();
    public String month      = "";
}
