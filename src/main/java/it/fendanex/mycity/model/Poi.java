/*
 * A titled place with an address and double latitude and longitude.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class Poi implements Serializable {

    public int id;
    public String title;
    public String address;
    public double latitude;
    public double longitude;
}
