/*
 * A feed item whose creation timestamp can be reformatted for display.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Feed implements Serializable {

    public int id;
    public String comment;
    public String title;
    public Info shareable;
    public String created_at;

    /**
     * Parses created_at as "yyyy-MM-dd HH:mm:ss" and rewrites it as weekday, day, short month and
     * year in the default locale; any failure, such as a null value, yields null.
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
}
