/*
 * Holds one entry of a conversation: a date string, a boolean flag, text content and a list of
 * image strings.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 咨询对话 */
public class TalkInfo implements Serializable {

    private String date;
    private boolean flag;
    private String content;
    private ArrayList<String> images;

    public String getDate() {
        return date;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getContent() {
        return content;
    }

    /**
     * The stored list itself is returned, not a copy.
     */
    public ArrayList<String> getImages() {
        return images;
    }
}
