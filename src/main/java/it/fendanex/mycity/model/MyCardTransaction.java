/*
 * Links a MyCard and a MyCardSeller with an amount, a type, timestamps and images.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCardTransaction implements Serializable {

    public int id;
    public String executed_at;
    public String executed_via;
    public String refunded_at;
    public double amount;
    public String type;

    /**
     * Seller, card and images start as empty objects rather than null.
     */
    public MyCardSeller seller = new MyCardSeller();
    public MyCard card = new MyCard();
    public List<Media> images = new ArrayList<>();
}
