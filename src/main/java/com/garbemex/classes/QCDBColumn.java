/*
 * Holds one column's name and SQL type for building table definitions.
 */
package com.garbemex.classes;

public class QCDBColumn {
	public String Name = "";
	public String Type = "";
	public QCDBColumn(){}
	public QCDBColumn(String sName,String sType){
		Name = sName;
		Type = sType;
	}
}
