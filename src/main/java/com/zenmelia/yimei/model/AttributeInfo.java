/*
 * Holds one attribute option: its name, price, an in-use flag and a select flag. select is the
 * only field with a setter, so it is the only one callers can change.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 属性（规格）选项 */
public class AttributeInfo implements Serializable {

    private String name;
    private float price;
    private boolean inUse;
    private boolean select;

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
