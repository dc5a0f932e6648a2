/*
 * Wraps a message and an Error; its string form is only the Error's joined messages, with message
 * left out.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class ErrorObject implements Serializable {

    private String message;
    private Error errors;

    @Override
    public String toString() {
        return errors.toString();
    }
}
