/*
 * Holds a country name and its phone value as two public fields.
 */
package com.aldavio.bean;

public class CountryBean {

    public String name;
    public String phone;

    public CountryBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
