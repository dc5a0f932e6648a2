/*
 * A question's id and text with its list of SurveyAnswer options.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class SurveyQuestion implements Serializable {

    public int id;
    public String text;
    public List<SurveyAnswer> options;
}
