/*
 * A plain pair of public string fields, code and value, with no behavior.
 */
package com.beltavan.itlms.entitiy;

public class CourseTypeEntity {
    public String code;
    public String value;
}
