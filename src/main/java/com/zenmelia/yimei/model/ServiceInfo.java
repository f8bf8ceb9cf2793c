/*
 * Describes a service item that can hold child services of the same type, so services form a tree
 * as deep as the data makes it. It also carries an icon, an introduction, detail lines, cases, a
 * video, and a class name and id.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 服务项目 */
public class ServiceInfo implements Serializable {

    private String _id;
    private String serviceName;
    private String serviceIcon;
    private String serviceIntroduce;
    /**
     * Stored apart from childServices, so this flag and the list are not kept in step here.
     */
    private boolean hasChild;
    private ArrayList<ServiceInfo> childServices;
    /**
     * The only field with a setter.
     */
    private boolean select;
    private ArrayList<String> details;
    /**
     * Nested CaseInfo objects are written along with the service when it is serialized.
     */
    private ArrayList<CaseInfo> caseList;
    private String videoUrl;
    private String className;
    private String classId;

    public String get_id() {
        return _id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public String getServiceIntroduce() {
        return serviceIntroduce;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public ArrayList<ServiceInfo> getChildServices() {
        return childServices;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public ArrayList<String> getDetails() {
        return details;
    }

    public ArrayList<CaseInfo> getCaseList() {
        return caseList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClassName() {
        return className;
    }

    public String getClassId() {
        return classId;
    }
}
