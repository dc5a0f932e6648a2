/*
 * Top of the year, month and day nesting: a year string and its CalendarMonth list, which starts
 * empty.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarYear implements Serializable {

    public String year;
    public List<CalendarMonth> months = new ArrayList<>();
}
