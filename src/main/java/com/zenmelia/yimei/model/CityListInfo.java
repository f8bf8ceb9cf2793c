/*
 * Groups the city names of one area with a select flag; select is the only field with a setter.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 地区及其城市 */
public class CityListInfo implements Serializable {

    private String area;
    private ArrayList<String> cityData;
    private boolean select;

    public String getArea() {
        return area;
    }

    public ArrayList<String> getCityData() {
        return cityData;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
