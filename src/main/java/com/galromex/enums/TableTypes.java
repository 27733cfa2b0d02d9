package com.galromex.enums;

/** 表类型，normal 为普通表（tabtype 为空） */
public enum TableTypes {
	normal, master, masterline, invoice, invoiceline
}
