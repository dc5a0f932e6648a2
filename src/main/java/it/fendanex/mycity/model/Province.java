/*
 * A province with an id, a name and its initials string.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class Province implements Serializable {

    public int id;
    public String name;
    public String initials;

}
