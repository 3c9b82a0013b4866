/*
 * Carries three dictionary lists, QDHTQK, SFZB and WXYJ, of top-level PersonCode entries in one
 * response.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MineLaborDictEntity {
    public String responseCode;
    public MineLaborInfo responseData;
    public String responseMsg;

    public class MineLaborInfo {
        public List<PersonCode> QDHTQK, SFZB, WXYJ;
    }
}
