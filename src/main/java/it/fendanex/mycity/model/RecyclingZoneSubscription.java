/*
 * Carries a zone id, a subscribed flag and a push key, plus a success flag.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class RecyclingZoneSubscription implements Serializable {

    public int zone_id;
    public boolean subscribed;
    public String push_key;

    public boolean success;
}
