/*
 * One card record with holder names, code, amount, integer lost and active flags, its
 * MyCardTransaction list and a category Info.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class MyCard implements Serializable {

    public int id;
    public String assigned_at;
    public String code;
    public String name;
    public String surname;
    public double amount;
    public int is_lost;
    public int is_active;
    public List<MyCardTransaction> transactions;
    public Info category;
}
