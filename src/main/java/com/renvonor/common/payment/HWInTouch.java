/*
 * An empty public class with no fields, methods or behavior.
 */
package com.renvonor.common.payment;

public class HWInTouch {
}
