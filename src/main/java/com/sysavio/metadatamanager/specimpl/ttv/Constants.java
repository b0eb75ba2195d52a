package com.sysavio.metadatamanager.specimpl.ttv;

/**
 * Some class constants that are shared across the implementation classes. 
 */
public class Constants {
	//Constant for the TTV namespace
	public static String TTV_NS_URI   = "http://www.sysavio.com/TTVSchema";
	
	//Constants for some specific TTV xpaths
	public static String FIELDS_XPATH = "tns:Fields";
}
