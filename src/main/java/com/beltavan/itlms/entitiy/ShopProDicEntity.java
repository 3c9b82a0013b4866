/*
 * Filter options: four lists of ShopDicInfo pairs, two lists of topic strings, and a termId.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class ShopProDicEntity {

    public List<ShopDicInfo> courseType, isAllTopic, teachStage, teachSubject;
    public List<String> recommendTopic;
    public String termId;
    public List<String> topic;
}
