/*
 * Holds only a uid string, which is null until assigned.
 */
package com.renrelin.discount.bean;

public class RegisterUserBean {

	public String uid;
}
