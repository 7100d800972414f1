/*
 * Declares no fields or methods; it carries only what it inherits from BaseBean.
 */
package com.renvonor.model.entity;

public class LevelInfo extends BaseBean {
}
