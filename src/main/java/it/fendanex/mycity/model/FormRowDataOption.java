/*
 * One entry of a FormRow's dataOptions: an id string and its text.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class FormRowDataOption implements Serializable {

    public String id;
    public String text;
}
