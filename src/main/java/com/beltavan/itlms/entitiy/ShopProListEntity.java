/*
 * Course list row with id, name, image, hours, register count and topic, all strings.
 */
package com.beltavan.itlms.entitiy;

public class ShopProListEntity {

    public String courseImage;
    public String courseName;
    public String hours;
    public String id;
    public String registerCount;
    public String topic;
}
