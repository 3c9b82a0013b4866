/*
 * Holds a response whose payload lists notices, each with an id, title, content, start time and an
 * isRead flag. NoticeItemInfo is marked Serializable, and it is an inner class of this entity.
 */
package com.beltavan.itlms.entitiy;

import java.io.Serializable;
import java.util.List;

public class NoticeItemEntity {
    public String responseCode;
    public NoticeItem responseData;
    public String responseMsg;

    public class NoticeItemInfo implements Serializable {
        public String id, noticeContent, noticeTitle, startTime;
        public boolean isRead;
    }

    public class NoticeItem {
        public List<NoticeItemInfo> items;
    }
}
