/*
 * Result holding one Designer profile. Designer is reused by DesignerResult and UserInfo and
 * carries contact details, design text, city, verification status and three identification image
 * URLs.
 */
package com.evvalio.jiagallery.model;

public class VertifyModel extends BaseResult {
    private static final long serialVersionUID = 1L;

    public Designer designer;

    public static class Designer {
        public String user_id;
        public String user_name;
        public String phone;
        public String email;
        public String photo;
        public String description;
        public String account_name;
        public String design_concept;
        public String city;
        /**
         * A new Designer starts with status A, so it reads as approved until another value is
         * assigned.
         */
        public String status = "A";//状态（‘C’未通过，‘I’处理中，‘A’已通过）
        public String identification_url1;
        public String identification_url2;
        public String identification_url3;
    }

}
