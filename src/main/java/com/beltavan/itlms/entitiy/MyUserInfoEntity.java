/*
 * Holds a response whose payload splits a profile into three parts: user, department and
 * userTeacher. UserInfo holds identity, contact and hometown strings. DepartmentInfo holds only
 * deptName. TeacherInfo holds job, education, certificate and contract strings. Every field, dates
 * included, is a String, so any parsing or checking falls to the caller, and any part that is
 * never set stays null.
 */
package com.beltavan.itlms.entitiy;

public class MyUserInfoEntity {

    public String responseCode, responseMsg;
    public MyUserPartInfo responseData;

    public class MyUserPartInfo {
        public UserInfo user;
        public DepartmentInfo department;
        public TeacherInfo userTeacher;
    }

    public class TeacherInfo {
        public String teacherNo, title, adminDuty, position,
                postType, orgWork, salary, techDuty, engageDt, workDt, teachSubject, teacherCollege,
                highDiploma, highCollege, highDegree, highDegreeCollege, highSubject, insurance,
                receiveTrain, jobCategory, jobLevel, certNo, certType, certPeriod, certUnit, certDt,
                teacherSpecial, teachStage, chineseLevel, contractType, studentFree;
    }

    public class DepartmentInfo {
        public String deptName;
    }

    public class UserInfo {
        public String userName, realName, sex, bornDate, paperworkNo, paperworkType, mobilePhone, email,
                politicsRole, avatar, nation, nationality, hometownProvince, hometownCity;
    }
}
