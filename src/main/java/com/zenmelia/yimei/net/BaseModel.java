/*
 * Holds the outcome of one request built by BaseAsyncTask: the request code copied from its
 * RequestConfig, the success flag, the server's message and the converted data.
 */
package com.zenmelia.yimei.net;

/**
 * One answer of the server: {"success":bool,"errorMsg":string,"data":...}, with data turned into
 * the request's model (result).
 */
public class BaseModel {

    /**
     * Lets an activity that runs several tasks tell which request this answer belongs to.
     */
    private String requestCode;
    private boolean success;
    private String errorMsg;
    /**
     * This is null unless the request succeeded with non-null data. Callers cast it to the type
     * named by the config's cls, or to an ArrayList of element.
     */
    private Object result;

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
