/*
 * A titled table holding its cells as a list of string lists.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class Table implements Serializable {

    public int id;
    public String title;
    public List<List<String>> data;
}
