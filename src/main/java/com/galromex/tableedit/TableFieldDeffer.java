/*
 * Holds the per-attribute results filled in by TableField.getDeffer. Every flag defaults to true,
 * so a skipped check counts as a match, and isTypeEQ ignores nullability and default value.
 */
package com.galromex.tableedit;

public class TableFieldDeffer {
	public boolean FieldtypeEQ = true;
	public boolean IsnullableEQ = true;
	public boolean lengthEQ = true;
	public boolean precisionEQ = true;
	public boolean defaultValueEQ = true;
	
	public boolean isEqual() {
		if(FieldtypeEQ && IsnullableEQ && lengthEQ && precisionEQ && defaultValueEQ) 
			return true;
		else 
			return false;
	}
	
	public boolean isTypeEQ() {
		if(FieldtypeEQ && lengthEQ && precisionEQ) 
			return true;
		else 
			return false;
	}
	
	public boolean isDefaultEQ() {
		return defaultValueEQ;
	}
	
}
