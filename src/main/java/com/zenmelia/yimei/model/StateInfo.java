/*
 * Holds a state name, its list of city names and a selection flag.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 省州及其城市 */
public class StateInfo implements Serializable {

    private String state;
    private ArrayList<String> city;
    /**
     * This is the only field with a setter, so it is the only value that can change after the
     * object is built.
     */
    private boolean select;

    public String getState() {
        return state;
    }

    public ArrayList<String> getCity() {
        return city;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
