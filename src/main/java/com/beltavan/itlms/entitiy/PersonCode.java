/*
 * Dictionary entry pairing a name and a value with an isChecked flag, which is false by default.
 */
package com.beltavan.itlms.entitiy;

public class PersonCode {
    public String dictName;
    public String dictValue;
    public boolean isChecked;
}
