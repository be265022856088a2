/*
 * Request and answer of the social account check. Request setters return the request itself, so
 * calls chain, as in new Request().setSocialUid(u).setSocialToken(t). Response has no setters; its
 * fields are filled by deserialization and read through getters.
 */
package com.quadara.yogrt.commons.http.entity;

import com.quadara.yogrt.commons.constant.Gender;

public class SocialLogin {

    public static class Request {
        private String socialUid;

        private String socialToken;

        public Request setSocialUid(String socialUid) {
            this.socialUid = socialUid;
            return this;
        }

        public Request setSocialToken(String socialToken) {
            this.socialToken = socialToken;
            return this;
        }
    }

    public static class Response {
        private String uid;

        private String token;

        private String name;

        private String imgUrl;

        private String birthDate;

        /**
         * Null when the answer carries no gender.
         */
        private Gender gender;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public Gender getGender() {
            return gender;
        }
    }
}
