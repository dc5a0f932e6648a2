/*
 * Describes one file: its names, MIME type, collection name, URL and numeric id.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class Media implements Serializable {

    public String file_name;
    public String name;
    public String mime_type;
    public String collection_name;
    public String url;

    public int id;
}
