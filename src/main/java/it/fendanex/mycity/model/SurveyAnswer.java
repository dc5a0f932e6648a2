/*
 * A SurveyQuestion option with its count and percentage; color starts as a fixed hex string.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class SurveyAnswer implements Serializable {

    public int id;
    public String text;
    public String color = "#31ACC8";
    public int answers_count;

    public double answers_percentage;
}
