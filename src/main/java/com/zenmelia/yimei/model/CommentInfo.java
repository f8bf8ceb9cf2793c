/*
 * Holds one comment: author, text, date, attached images and three scores. It also holds an
 * optional second round of text, date and images, marked by hasSecond.
 */
package com.zenmelia.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

/** 评价 */
public class CommentInfo implements Serializable {

    private String userName;
    private String comment;
    private String commentDate;
    /**
     * The second-round fields only carry content when this flag is set; nothing here enforces
     * that.
     */
    private boolean hasSecond;
    private String secondComment;
    private String secondCommentDate;
    private ArrayList<String> image;
    private ArrayList<String> secondImage;
    /**
     * The three scheme scores are stored separately as floats, and nothing in this class combines
     * them.
     */
    private float schemeTec;
    private float schemeEnv;
    private float schemeSev;
    private boolean anonymous;
    /**
     * The only field with a setter. Changing it alters this object alone.
     */
    private boolean canMoreComment;

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public boolean isHasSecond() {
        return hasSecond;
    }

    public String getSecondComment() {
        return secondComment;
    }

    public String getSecondCommentDate() {
        return secondCommentDate;
    }

    public ArrayList<String> getImage() {
        return image;
    }

    public ArrayList<String> getSecondImage() {
        return secondImage;
    }

    public float getSchemeTec() {
        return schemeTec;
    }

    public float getSchemeEnv() {
        return schemeEnv;
    }

    public float getSchemeSev() {
        return schemeSev;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isCanMoreComment() {
        return canMoreComment;
    }

    public void setCanMoreComment(boolean canMoreComment) {
        this.canMoreComment = canMoreComment;
    }
}
