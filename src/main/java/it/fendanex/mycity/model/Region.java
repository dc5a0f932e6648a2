/*
 * A region id and name; toString returns the name as is.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class Region implements Serializable {

    public int id;
    public String name;

    public String toString(){
        return name;
    }
}
