/*
 * Describes one field of a form: its type, label, name, default value, placeholder and info texts,
 * boolean flags, and an optional list of FormRowDataOption.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class FormRow implements Serializable {

    /**
     * Known values for the type field; the date and label constants hold "datepicker" and "info",
     * not their own names.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_DATE = "datepicker";
    public static final String TYPE_SELECT = "select";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_LABEL = "info";

    public String label;
    public String defaultValue;
    public String type;
    public String name;
    public String placeholder;
    public String info;
    public boolean required;
    public boolean isChecked;
    public boolean isMultiLine;

    public boolean isUserData;
    public String userDataType;
    public boolean readonly;

    /**
     * Stays null unless options are set, so readers must check for null before iterating.
     */
    public List<FormRowDataOption> dataOptions = null;

}
