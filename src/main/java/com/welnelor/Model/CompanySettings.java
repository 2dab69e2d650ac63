/*
 * Plain holder for a single setting: a numeric id plus a name and a value, both stored as strings.
 */
package com.welnelor.Model;

/**
 * One name/value company setting.
 */
public class CompanySettings {

    private int id;
    private String name;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
