/*
 * Course detail held as strings: name, type, hours, topic, org, summary, author, subject, image
 * and register count, plus isRegister, which is also a String.
 */
package com.beltavan.itlms.entitiy;

public class PromotionDetailEntity {

    public String courseName;
    public String courseType;
    public String hours;
    public String topic;
    public String trainOrg;
    public String courseSummary;
    public String authorDesc;
    public String trainSubject;
    public String courseImage;
    public String author;
    public String registerCount;
    public String isRegister;
}
