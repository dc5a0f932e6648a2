package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Collects email error messages and joins them into one string.
 */
public class Error implements Serializable {

    private List<String> email;

    /**
     * Each message is followed by a newline, the last one included.
     */
    @Override
    public String toString() {
        String string = "";

        for (String err : email)
            string += err+ "\n";

        return string;
    }
}
