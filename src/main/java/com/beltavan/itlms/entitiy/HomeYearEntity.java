/*
 * Holds a response code, a message and a payload listing HomeYearInfo rows. Each row is a set of
 * strings for course, dept, project and train, and studyHours is a String rather than a number.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class HomeYearEntity {
    public String responseCode;
    public HomeYearItem responseData;
    public String responseMsg;

    public class HomeYearItem {
        public List<HomeYearInfo> items;
    }

    public class HomeYearInfo {
        public String courseName;
        public String deptName;
        public String projName;
        public String projType;
        public String studyHours;
        public String trainName;

    }
}
