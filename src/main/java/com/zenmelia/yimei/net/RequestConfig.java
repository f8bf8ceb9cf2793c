package com.zenmelia.yimei.net;

import java.util.Map;

/**
 * One request: where it goes, its form fields, its files (field -> local path) and the class its
 * data is read into (cls, or an ArrayList of element when cls is ArrayList.class).
 */
public class RequestConfig {

    private String requestCode;
    /**
     * Null means POST; any case works, as it is upper-cased before use.
     */
    private String method;
    private String webAddress;
    /**
     * When this is ArrayList.class, element must be set to the item class.
     */
    private Class<?> cls;
    private Class<?> element;
    /**
     * Null values are sent as empty strings.
     */
    private Map<String, String> data;
    /**
     * Non-null, even empty, makes the request multipart; values are local file paths.
     */
    private Map<String, String> files;

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    public Class<?> getElement() {
        return element;
    }

    public void setElement(Class<?> element) {
        this.element = element;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getFiles() {
        return files;
    }

    public void setFiles(Map<String, String> files) {
        this.files = files;
    }
}
