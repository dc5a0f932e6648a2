/*
 * Labels a list of related Info records with a relation name.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class Related implements Serializable {

    public String relation_name;

    public List<Info> relations;
}
