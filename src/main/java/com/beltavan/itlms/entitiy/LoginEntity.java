/*
 * Holds a response code, a message and one LoginInfo payload of user, region and dept fields.
 * hoursMap is typed Object, so this class does not fix its shape and readers must cast it. Every
 * other field is a String. LoginInfo is a non-static inner class, so each instance is tied to an
 * enclosing LoginEntity.
 */
package com.beltavan.itlms.entitiy;

public class LoginEntity {

    public String responseCode;
    public LoginInfo responseData;
    public String responseMsg;

    public class LoginInfo {
        public String avatar;
        public String city;
        public String counties;
        public String deptId;
        public String deptLevel;
        public String deptName;
        public String deptType;
        public Object hoursMap;
        public String id;
        public String paperworkNo;
        public String parentDeptId;
        public String password;
        public String passwordPlain;
        public String province;
        public String realName;
        public String roleCode;
        public String userName;
        public String userRole;

    }
}
