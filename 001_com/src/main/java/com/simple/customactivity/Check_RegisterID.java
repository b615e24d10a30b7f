package com.simple.customactivity;

public class Check_RegisterID {
	String RegisterID;
	final int MAX_REGISTER_ID = 6;
	
	public Check_RegisterID(String RegisterID){
		this.RegisterID = RegisterID;
	}
	
	/**
	 * True when the id has 6 or more characters; a null id throws.
	 */
	public boolean Check(){
		System.out.println("length = "+RegisterID.length());
		if(RegisterID.length() >= MAX_REGISTER_ID)
			return true;
		else
			return false;
	}
}
