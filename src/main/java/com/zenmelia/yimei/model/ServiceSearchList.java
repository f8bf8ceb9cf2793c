/*
 * Pairs a class name with the list of ServiceInfo entries under it; both fields are exposed only
 * through getters, with no setters.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 按分类的服务搜索结果 */
public class ServiceSearchList implements Serializable {

    /**
     * Exposed through getClassName only; no code shown here assigns it.
     */
    private String className;
    private ArrayList<ServiceInfo> serviceList;

    public String getClassName() {
        return className;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this object.
     */
    public ArrayList<ServiceInfo> getServiceList() {
        return serviceList;
    }
}
