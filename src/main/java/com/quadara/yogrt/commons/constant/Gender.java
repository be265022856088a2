/*
 * Parses a gender name case-insensitively, returning null instead of throwing for null or
 * unrecognized input.
 */
package com.quadara.yogrt.commons.constant;

public enum Gender {
    ALL,
    MALE,
    FEMALE;

    public static Gender toGender(String value) {
        Gender result = null;
        try {
            result = Gender.valueOf(value.toUpperCase());
        } catch (Exception e) {
            
        }
        return result;
    }

}
