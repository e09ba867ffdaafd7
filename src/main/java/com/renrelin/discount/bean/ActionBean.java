/*
 * Declares an empty public class that holds no fields and defines no behavior.
 */
package com.renrelin.discount.bean;

public class ActionBean {

}
