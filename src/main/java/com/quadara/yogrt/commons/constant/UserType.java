/*
 * Three constants naming user types, with no fields or behavior.
 */
package com.quadara.yogrt.commons.constant;

public enum UserType {
	EMAIL,
	FACEBOOK,
	MOBILE
}
