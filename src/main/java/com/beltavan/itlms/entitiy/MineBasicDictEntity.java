/*
 * Groups five dictionary lists under fixed keys in one payload. PersonCode here is the package's
 * top-level class, which has isChecked.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MineBasicDictEntity {

    public String responseCode;
    public BasicMineInfo responseData;
    public String responseMsg;

    public class BasicMineInfo {
        public List<PersonCode> GJDQ, MZ, PAPERWORK_TYPE, ZZMM, SEX_TYPE;

    }
}
