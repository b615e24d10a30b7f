/*
 * Accepts a registration ID when it is six or more characters long, printing its length to
 * standard output first.
 */
package com.simple.customactivity;

public class Check_RegisterID {
	String RegisterID;
	final int MIN_REGISTER_ID_LENGTH = 6;
	
	public Check_RegisterID(String RegisterID){
		this.RegisterID = RegisterID;
	}
	
	public boolean Check(){
		System.out.println("length = "+RegisterID.length());
		if(RegisterID.length() >= MIN_REGISTER_ID_LENGTH)
			return true;
		else
			return false;
	}
}
