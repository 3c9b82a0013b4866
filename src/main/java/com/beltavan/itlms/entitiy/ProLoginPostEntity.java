/*
 * Pairs a userId string with a currentTime value held as a long.
 */
package com.beltavan.itlms.entitiy;

public class ProLoginPostEntity {
    public long currentTime;
    public String userId;
}
