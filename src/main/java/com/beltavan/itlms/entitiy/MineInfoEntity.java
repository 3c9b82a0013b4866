/*
 * One row of profile info. It holds a flag for whether the row must be filled, a flag for whether
 * it can be changed, a title type and its content, all set by the constructor.
 */
package com.beltavan.itlms.entitiy;

public class MineInfoEntity {
    public boolean isMustFill;
    public boolean isCanModify;
    public String titleType;
    public String content;

    public MineInfoEntity(boolean isMustFill, boolean isCanModify,
                          String titleType, String content) {
        this.isMustFill = isMustFill;
        this.isCanModify = isCanModify;
        this.titleType = titleType;
        this.content = content;
    }
}
