/*
 * Carries two dictionary lists, HDXL and XW, of top-level PersonCode entries in one response.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MineEduDictEntity {

    public String responseCode;
    public EduMineInfo responseData;
    public String responseMsg;

    public class EduMineInfo {
        public List<PersonCode> HDXL, XW;
    }
}
