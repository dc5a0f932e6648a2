/*
 * One job listing inside APIIndeedJobResponse: title, company, source, link, snippet text,
 * location strings and coordinates.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class IndeedJob implements Serializable {

    public String jobtitle;
    public String company;
    public String formattedRelativeTime;
    public String source;
    public String url;
    public String address;
    public double latitude;
    public double longitude;
    public String formattedLocationFull;
    public String snippet;
}
