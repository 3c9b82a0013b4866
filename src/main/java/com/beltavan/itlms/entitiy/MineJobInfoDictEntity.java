/*
 * Carries six dictionary lists of top-level PersonCode entries in one response payload, each list
 * under its own field name.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MineJobInfoDictEntity {

    public String responseCode;
    public MineJobInfo responseData;
    public String responseMsg;

    public class MineJobInfo {
        public List<PersonCode> GWDJ, GWLB, POST_TYPE, TEACHER_POSITION, TEACHER_TITLE, XZZW;
    }
}
