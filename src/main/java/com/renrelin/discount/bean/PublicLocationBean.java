/*
 * Declares an empty public class with no fields or methods.
 */
package com.renrelin.discount.bean;

public class PublicLocationBean {
}
