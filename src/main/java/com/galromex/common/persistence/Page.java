package com.galromex.common.persistence;

/** 分页 */
public class Page<T> {
}
