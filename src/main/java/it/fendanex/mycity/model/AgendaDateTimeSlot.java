/*
 * Pairs a date string with a list of timetable strings, both starting empty instead of null.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgendaDateTimeSlot implements Serializable {

    public String date                = "";
    public List<String> timetables    = new ArrayList<>();
}
