/*
 * The nested PersonCode hides the package's top-level one, so responseData holds entries with only
 * dictName and dictValue.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MineInfoDicEntity {

    public String responseCode;
    public List<PersonCode> responseData;
    public String responseMsg;

    public class PersonCode {
        public String dictName;
        public String dictValue;
    }
}
