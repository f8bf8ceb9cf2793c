/*
 * Holds a system message: id, title, date, text and a read flag. read is the only field with a
 * setter, so it is the only one a screen can change on this object.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;

/** 系统消息 */
public class MessageInfo implements Serializable {

    private String _id;
    private String title;
    private String date;
    private String text;
    private boolean read;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
