/*
 * Carries nine dictionary lists of top-level PersonCode entries in one response payload, each list
 * under its own field name.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MineTeachDictEntity {

    public String responseCode;
    public MineTeachInfo responseData;
    public String responseMsg;

    public class MineTeachInfo {
        public List<PersonCode> TRAIN_SUBJECT, SFSYMFSFS, TRAIN_STAGE, JSZGZZL, PTHSPDJZS, SFSTGJS, ZYJSZW_YEUZXXJTJ, JSPXQK, SFSFLZYBY;
    }
}
