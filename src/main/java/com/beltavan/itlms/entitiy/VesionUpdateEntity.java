/*
 * Holds a response whose payload gives a version name, its content and a download address; the
 * nested class is static.
 */
package com.beltavan.itlms.entitiy;

public class VesionUpdateEntity {

    public String responseCode;
    public VesionUpdateInfo responseData;
    public String responseMsg;

    public static class VesionUpdateInfo {

        public String content;
        public String downloadAddress;
        public String versionName;
    }
}
