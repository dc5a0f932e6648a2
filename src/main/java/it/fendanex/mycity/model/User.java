/*
 * A user profile with identity, contact and birth details, a fiscal number, the last policy
 * acceptance time and an integer verified flag.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class User implements Serializable {

    public int id;
    public String name;
    public String surname;
    public String email;
    public String phone;
    public String address;
    public String date_of_birth;
    public String place_of_birth;
    public String country_of_birth;
    public String digital_address;
    public String gender;
    public String fiscal_number;

    public String user_policy_last_acceptance;
    public int verified;
}
