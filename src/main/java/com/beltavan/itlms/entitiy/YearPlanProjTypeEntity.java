/*
 * Holds a response whose payload is a list of name and value pairs, each held in the inner
 * YearPlanProjItem.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class YearPlanProjTypeEntity {

    public String responseCode;
    public List<YearPlanProjItem> responseData;
    public String responseMsg;

    public class YearPlanProjItem {

        public String dictName;
        public String dictValue;
    }
}
