/*
 * Holds a list of IndeedJob results, starting as an empty list instead of null.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class APIIndeedJobResponse implements Serializable {

    public List<IndeedJob> results = new ArrayList<>();
}
