/*
 * General record carrying common text, date and contact fields, plus optional groups for surveys,
 * reports, agendas, recycling days and nested Info lists. Three date formatters parse "yyyy-MM-dd
 * HH:mm:ss" strings and rewrite them in the default locale, and one method picks a report status
 * icon from three timestamps. The formatters catch every exception, print it and return a
 * fallback, so callers get null or an empty string instead of a thrown error.
 */
package it.fendanex.mycity.model;

import com.google.gson.annotations.SerializedName;

import it.fendanex.mycity.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Info implements Serializable {

    public int id;
    public int module_id;
    public String name;
    public String title;
    public String description;
    public String body;
    public String created_at;
    public String publish_date;
    public String app_name;
    public String app_icon;
    public String image_url;
    public String image_thumb_url;
    public String end_date;
    public String start_date;
    public String address;
    public String phone;
    public String fax;
    public String pec;
    public String email;
    public String icon_url;
    public String type;
    public String role;
    public int authentication_required;
    public String link_type;
    public String result_text;

    //surveys
    public List<SurveyQuestion> questions;


    //related per datatable
    public List<Related> related;
    public boolean liked;
    public int likes;
    public int shares;
    public boolean shared;
    public boolean user_has_voted;
    public String share_url;

    //Report related
    public String taken_over_at;
    public String completed_at;
    public String rejected_at;

    //Agenda related
    public boolean is_open;
    /**
     * Only the value 1 counts as all-day in getStartEndDateDisplay; any other value adds times.
     */
    public int all_day;
    public String open_at;
    public String close_at;

    //recycling calendar
    public List<String> days;

    /**
     * Nested lists of Info reuse this same type for child records.
     */
    public List<Info> administrations;
    public List<Info> contents;
    public List<Info> subMenu;

    /**
     * Stored under the JSON key "abstract", which is a reserved word in Java and cannot name a
     * field.
     */
    @SerializedName("abstract")
    public String abstract_text;

    public List<Media> attachments;

    public List<FormRow> structure;

    public List<Table> table;

    public List<Info> offices;

    public List<Info> employees;

    public List<Info> news;

    public List<Info> events;

    public List<Info> job_ads;

    public Info category;

    public Info author;

    public List<Media> gallery;

    public List<Meta> meta;

    public List<Poi> pois;

    public List<AgendaService> agendaServices;

    /**
     * Reformats publish_date as weekday, day, short month and year; returns null when the date is
     * null or does not match the input pattern.
     */
    public String getPublishDateDisplay(){
        String displayDate = null;
        SimpleDateFormat sf = null;
        SimpleDateFormat sf2 = null;
        try {

            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sf.parse(this.publish_date);

            sf2 = new SimpleDateFormat("E, dd MMM yyyy");
            displayDate = sf2.format(d);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayDate;
    }

    /**
     * Same conversion as getPublishDateDisplay, applied to created_at, with null as the failure
     * result.
     */
    public String getCreatedAtDateDisplay(){
        String displayDate = null;
        SimpleDateFormat sf = null;
        SimpleDateFormat sf2 = null;
        try {

            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sf.parse(this.created_at);

            sf2 = new SimpleDateFormat("E, dd MMM yyyy");
            displayDate = sf2.format(d);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayDate;
    }

    /**
     * Builds a range text from start_date and end_date, choosing the form by whether both fall on
     * the same calendar day and whether all_day is 1; returns an empty string if either date fails
     * to parse.
     */
    public String getStartEndDateDisplay(){
        String displayDate = "";
        SimpleDateFormat sf = null;
        try {

            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dStart = sf.parse(this.start_date);
            Date dEnd = sf.parse(this.end_date);

            // Comparing day-level strings ignores the time, so a start at 09:00 and an end at
            // 18:00 on one day count as the same day.
            String dateStart = new SimpleDateFormat("dd-MM-yyyy").format(dStart);
            String dateEnd = new SimpleDateFormat("dd-MM-yyyy").format(dEnd);
            if(dateStart.equalsIgnoreCase(dateEnd)){

                if(all_day ==1){
                    displayDate = new SimpleDateFormat("E dd MMM yyyy").format(dStart);
                }else{
                    // Timed single day: for example, a start of 09:00 and an end of 11:30 give the
                    // formatted day followed by " dalle 09:00 alle 11:30".
                    String dDayMonth = new SimpleDateFormat("E dd MMM yyyy").format(dStart);
                    displayDate = dDayMonth + " dalle " + new SimpleDateFormat("HH:mm").format(dStart) +
                            " alle " + new SimpleDateFormat("HH:mm").format(dEnd);
                }

            }else{
                // Multi-day ranges start with "Da"; all-day ones show full dates, while timed ones
                // drop the year and add hours.
                if(all_day ==1){
                    String dDayMonthStart = new SimpleDateFormat("E dd MMM yyyy").format(dStart);
                    String dDayMonthEnd = new SimpleDateFormat("E, dd MMM yyyy").format(dEnd);
                    displayDate = "Da " + dDayMonthStart + " a " + dDayMonthEnd;
                }else{
                    String dDayMonthStart = new SimpleDateFormat("E dd MMM HH:mm").format(dStart);
                    String dDayMonthEnd = new SimpleDateFormat("E dd MMM HH:mm").format(dEnd);
                    displayDate = "Da " + dDayMonthStart + " a " + dDayMonthEnd;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayDate;
    }

    /**
     * Formats open_at and close_at as dates only, joined by " - "; the time of day is dropped, and
     * any parse failure leaves the empty string.
     */
    public String getOpenCloseDateDisplay(){
        String displayDate = "";
        SimpleDateFormat sf = null;
        SimpleDateFormat sf2 = null;
        try {

            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dStart = sf.parse(this.open_at);
            Date dEnd = sf.parse(this.close_at);

            sf2 = new SimpleDateFormat("E, dd MMM yyyy");

            String timeStart = sf2.format(dStart);
            String timeEnd = sf2.format(dEnd);
            displayDate = (timeStart + " - " + timeEnd);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayDate;
    }


    /**
     * Checks the timestamps from most final to earliest: a non-empty rejected_at wins even when
     * completed_at is also set, and with none set the fourth icon is returned.
     */
    public int iconForReportStatus(){
        if(rejected_at != null  && rejected_at.isEmpty() == false){
            return R.drawable.ic_action_segnalazioni_respinta;
        } else if(completed_at != null  && completed_at.isEmpty() == false){
            return R.drawable.ic_action_segnalazioni_risolta;
        } else if(taken_over_at != null && taken_over_at.isEmpty() == false){
            return R.drawable.ic_action_segnalazioni_ricevuta;
        } else{
            return R.drawable.ic_action_segnalazioni_attesa;
        }
    }
}
