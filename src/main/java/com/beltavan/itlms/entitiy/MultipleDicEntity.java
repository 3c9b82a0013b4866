/*
 * A dictionary response whose nested PersonCode hides the top-level one and adds isChecked to each
 * entry; as a Java boolean field, isChecked starts false.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class MultipleDicEntity {
    public String responseCode;
    public List<PersonCode> responseData;
    public String responseMsg;

    public class PersonCode {
        public String dictName;
        public String dictValue;
        public boolean isChecked;
    }
}
