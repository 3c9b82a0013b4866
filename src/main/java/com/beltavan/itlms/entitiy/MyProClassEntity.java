/*
 * Holds a response whose payload lists MyProClassInfo rows of course id, image, name, dept, hours
 * type and study hours, all strings. Both nested classes are inner, so each needs an enclosing
 * instance.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MyProClassEntity {

    public String responseCode;
    public MyProClassItem responseData;
    public String responseMsg;

    public class MyProClassItem {
        public List<MyProClassInfo> items;
    }

    public class MyProClassInfo {
        public String courseId;
        public String courseImg;
        public String courseName;
        public String deptName;
        public String hoursType;
        public String studyHours;
    }
}
