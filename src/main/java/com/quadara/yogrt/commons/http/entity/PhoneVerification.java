/*
 * Groups plain data holders for the two steps of phone verification named by the classes.
 * GenerateResponse holds a reference code. ValidateRequest carries a reference code and a
 * verification code, alongside the same country code, phone number and target as GenerateRequest.
 * Most setters return the object so calls can be chained. Each setTarget returns void and must be
 * called as its own statement.
 */
package com.quadara.yogrt.commons.http.entity;

public class PhoneVerification {

    /**
     * Mutable request bean; every field starts null until it is set.
     */
    public static class GenerateRequest {
        private String countryCode;

        private String phoneNumber;
        
        /**
         * The purpose of the code request; it stays null unless setTarget is called.
         */
        private Target target;

        public String getCountryCode() {
            return countryCode;
        }

        public GenerateRequest setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public GenerateRequest setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Target getTarget() {
            return target;
        }

        /**
         * Returns void, unlike the other setters, so it ends a chain: call it separately after
         * setCountryCode(...).setPhoneNumber(...).
         */
        public void setTarget(Target target) {
            this.target = target;
        }

        @Override
        public String toString() {
            return "GenerateRequest [countryCode=" + countryCode
                    + ", phoneNumber=" + phoneNumber + ", target=" + target
                    + "]";
        }
    }

    /**
     * Both request types use it to say which flow the verification serves.
     */
    public enum Target {
        REGISTER, FORGOT_PASSWORD, BINDING
    }

    /**
     * Holds the same country code, phone number and target as GenerateRequest, plus a reference
     * code and a verification code, all null until set.
     */
    public static class ValidateRequest {
        private String countryCode;

        private String phoneNumber;

        private String referenceCode;

        private String verificationCode;
        
        private Target target;

        public String getCountryCode() {
            return countryCode;
        }

        public ValidateRequest setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public ValidateRequest setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public String getReferenceCode() {
            return referenceCode;
        }

        public ValidateRequest setReferenceCode(String referenceCode) {
            this.referenceCode = referenceCode;
            return this;
        }

        public String getVerificationCode() {
            return verificationCode;
        }

        public ValidateRequest setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
            return this;
        }

        /**
         * The target field is not included in this string, unlike GenerateRequest's toString.
         */
        @Override
        public String toString() {
            return "ValidateRequest [countryCode=" + countryCode
                    + ", phoneNumber=" + phoneNumber + ", referenceCode="
                    + referenceCode + ", verificationCode=" + verificationCode
                    + "]";
        }

        public Target getTarget() {
            return target;
        }

        public void setTarget(Target target) {
            this.target = target;
        }
    }

    /**
     * Holds one reference code, null until setReferenceCode is called.
     */
    public static class GenerateResponse {
        private String referenceCode;

        public String getReferenceCode() {
            return referenceCode;
        }

        public GenerateResponse setReferenceCode(String referenceCode) {
            this.referenceCode = referenceCode;
            return this;
        }

        @Override
        public String toString() {
            return "GenerateResponse [referenceCode=" + referenceCode + "]";
        }
    }

    public static class ValidateResponse {
        /**
         * Defaults to false, so a response whose setter was never called reads as invalid.
         */
        private boolean valid;

        public boolean isValid() {
            return valid;
        }

        public ValidateResponse setValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        @Override
        public String toString() {
            return "ValidateResponse [valid=" + valid + "]";
        }
    }
}
