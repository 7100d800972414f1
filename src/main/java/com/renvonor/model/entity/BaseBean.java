/*
 * Empty Serializable base class that the entity beans extend.
 */
package com.renvonor.model.entity;

import java.io.Serializable;

public class BaseBean implements Serializable {
	
	public BaseBean() {
	}
}
