/*
 * A labelled, typed value whose value field is an untyped Object.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class FormUserData implements Serializable {

    public String label;
    public String type;
    public Object value;
}
