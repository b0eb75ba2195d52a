package com.sysavio.watchpoint.pmm.entities;

/**
 * Class containing the Job Parameter's names.
 *
 */
public class JobParameterConstants {

	/**
	 * The param name for the ruleset name for the JobParameter
	 */
	public static String RULESET_ID = "ruleset"; 

}
