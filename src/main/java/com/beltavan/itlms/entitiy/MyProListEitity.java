/*
 * Flat course row with id, image, name, type, hours and topic, all strings.
 */
package com.beltavan.itlms.entitiy;

public class MyProListEitity {

    public String courseId;
    public String courseImage;
    public String courseName;
    public String courseType;
    public String hours;
    public String topic;
}
