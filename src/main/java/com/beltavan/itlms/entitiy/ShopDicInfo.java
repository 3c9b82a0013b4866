/*
 * Code and value pair, both set through the constructor.
 */
package com.beltavan.itlms.entitiy;

public class ShopDicInfo {
    public ShopDicInfo(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String code;
    public String value;
}
