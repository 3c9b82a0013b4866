/*
 * Holds a response code, a message and a payload whose items give, per planYear, three int counts:
 * xuanxiu, gongxu and zhuanye.
 */
package com.beltavan.itlms.entitiy;

import java.util.List;

public class HomeQueryEntity {

    public String responseCode;
    public HomeQueryItem responseData;
    public String responseMsg;

    public class HomeQueryItem {
        public List<HomeQueryInfo> items;
    }

    /**
     * This class is static, so it can be built with its constructor alone; HomeQueryItem is an
     * inner class and needs an enclosing instance.
     */
    public static class HomeQueryInfo {
        public String planYear;
        public int xuanxiu;
        public int gongxu;
        public int zhuanye;

        public HomeQueryInfo(String planYear, int xuanxiu, int gongxu, int zhuanye) {
            this.planYear = planYear;
            this.xuanxiu = xuanxiu;
            this.gongxu = gongxu;
            this.zhuanye = zhuanye;
        }
    }
}
