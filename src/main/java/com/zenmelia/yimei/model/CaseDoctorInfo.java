/*
 * Describes one selectable doctor for a case, with id, name, price and that doctor's own attribute
 * options.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 案例可选医生 */
public class CaseDoctorInfo implements Serializable {

    private String _id;
    private String caseDoctorName;
    private float price;
    /**
     * Each AttributeInfo keeps its own select flag, separate from this doctor's select flag.
     */
    private ArrayList<AttributeInfo> attribute;
    /**
     * The only field here with a setter.
     */
    private boolean select;

    public String get_id() {
        return _id;
    }

    public String getCaseDoctorName() {
        return caseDoctorName;
    }

    public float getPrice() {
        return price;
    }

    public ArrayList<AttributeInfo> getAttribute() {
        return attribute;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
