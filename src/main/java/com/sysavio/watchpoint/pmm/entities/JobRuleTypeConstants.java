package com.sysavio.watchpoint.pmm.entities;

/**
 * Constants for the parameter indexes for different Rule Types.
 * Ex. 
 * For RuleType NDaysFromMetadata there will be 4 params which will be stored in the list.
 */
@SuppressWarnings("PMD.LongVariable")
public class JobRuleTypeConstants {
/**
 * Constants for RuleType - Every number of days starting the number of days of a metadata
 */
	public static String METADATA_BASED_RULE = "NDaysFromMetadata";
	/**
	 * Constants for param index - number of days
	 */
	public static int NUMBER_OF_DAYS_INDEX = 0;
	/**
	 * Constants for param index - Timeframe
	 */
	public static int TIMEFRAME_INDEX = 1;
	/**
	 * Constants for param index - Metadata
	 */
	public static int METADATA_INDEX = 2;
	/**
	 * Constants for param index - Time
	 */
	public static int TIME_INDEX = 3;
	
	
/**
 * Constants for RuleType - On a date
 */
	public static String ONDATE_RULE = "OnDate";
	/**
	 * Constants for param index - Date
	 */
	public static int DATE_INDEX = 0;
	/**
	 * Constants for param index - Time
	 */
	public static int ONDATE_TIME_INDEX = 1;
	
/**
 * Constants for RuleType - Every number of days
 */
	public static String EVERY_N_DAYS_RULE = "EveryNDays";
	/**
	 * Constants for param index - Number of days
	 */
	public static int DAYS_INDEX = 0;
	/**
	 * Constants for param index - Time
	 */
	public static int ONDAYS_TIME_INDEX = 1;

/**
 * Constants for the RuleType - On day every number of weeks
 */
	public static String ON_DAY_EVERY_N_WEEKS_RULE = "OnDayEveryNWeeks";
	/**
	 * Constants for the param index - Day
	 */
	public static int DAY_INDEX = 0;
	/**
	 * Constants for the param index - Week
	 */
	public static int WEEK_INDEX = 1;
	/**
	 * Constants for the param index - Time
	 */
	public static int ONDAY_TIME_INDEX = 2;
}
