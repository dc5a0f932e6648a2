/*
 * A seller record with business, fiscal and bank strings, a pin, an integer active flag, its
 * MyCardTransaction list and a category Info.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;
import java.util.List;

public class MyCardSeller implements Serializable {

    public int id;
    public String business_name;
    public String fiscal_code;
    public String pin;
    public String name;
    public String head_office;
    public String iban;
    public int is_active;

    public List<MyCardTransaction> transactions;
    public Info category;

}
