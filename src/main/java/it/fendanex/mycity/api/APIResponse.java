package it.fendanex.mycity.api;

import it.fendanex.mycity.model.Widget;

import java.util.List;

/**
 * The envelope of every answer of the city API, parsed by Gson: the payload in "data", the
 * home page blocks in "widgets", and the server's "message", "success" and "error" texts.
 */
public class APIResponse<T> {
    private T data;
    private List<Widget> widgets;
    private String message;
    private String success;
    private String error;

    public T getData() {
        return data;
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
