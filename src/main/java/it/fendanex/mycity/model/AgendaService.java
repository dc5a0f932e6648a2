/*
 * Adds agenda fields to Info: an agenda id, a date, an event type, place counts and integer flags
 * for phone and authentication.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class AgendaService extends Info implements Serializable {

    public int agenda_id;
    public String date;
    public int type_event;
    public int max_total_places;
    public int available_places;
    public int required_phone;
    public int with_authentication;
}
