/*
 * Groups Feed items under a year_month string; the list starts null.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class FeedMonth implements Serializable {
    public String year_month;
    public List<Feed> feeds;
}
