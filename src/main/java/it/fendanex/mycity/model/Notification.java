/*
 * A notification with title, comment, a shared Info and a publish time string that it can format
 * for display.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Notification implements Serializable {

    public int id;

    public String title;
    public String comment;
    public Info shareable;
    public String publish_at;

    /**
     * Parses publish_at as "yyyy-MM-dd HH:mm:ss" and rewrites it as weekday, day, short month and
     * year; returns null if parsing fails.
     */
    public String getPublishDateDisplay(){
        String displayDate = null;
        SimpleDateFormat sf = null;
        SimpleDateFormat sf2 = null;
        try {

            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sf.parse(this.publish_at);

            sf2 = new SimpleDateFormat("E, dd MMM yyyy");
            displayDate = sf2.format(d);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayDate;
    }
}
