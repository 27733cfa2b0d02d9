/*
 * Empty serializable base for entity types, with a fixed serial version.
 */
package com.galromex.common.persistence;

import java.io.Serializable;

/** 实体的基类 */
public abstract class DataEntity<T> implements Serializable {
	private static final long serialVersionUID = 1L;
}
