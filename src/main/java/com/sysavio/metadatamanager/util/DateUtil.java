/*
 * Parses date strings by trying patterns in a fixed order and returning the first match, with
 * offset-bearing ISO strings tried first through DateParseUtil; empty input gives null, an
 * unmatched date throws DateParseException, an unmatched time gives null.
 */
package com.sysavio.metadatamanager.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Utility functions for checking date validations
 *
 */
public class DateUtil {
	
	/**
	 * convert a String in date format to date
	 * @param date
	 * @return the parsed date, or null for a null or empty string
	 * @throws DateParseException
	 */
	public static Date convertDate(String date) throws DateParseException {
		if (date != null && !"".equals(date)) {
			Date d = parseDateWithTimeZone(date);
			if (d != null) {
				return d;
			}
			d = parseDate("yyyy-MM-dd'T'HH:mm:ss", date);
			if (d != null) {
				return d;
			}
			d = parseDate("yyyy-MM-dd'T'HH:mm", date);
			if (d != null) {
				return d;
			}
			d = parseDate("yyyy-MM-dd", date);
			if (d != null) {
				return d;
			}
			d = parseDate("yyyy", date);
			if (d != null) {
				return d;
			}
			// Shorter patterns reject 2007-12-03T10:15:30.123 because parsing stops at index 19 of
			// 23.
			d = parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS", date);
			if (d != null) {
				return d;
			}
			throw new DateParseException("The string " + date + " can't be parsed to a date");
		}
		return null;
	}

	public static Date convertTime(String time) throws DateParseException {
		if (time != null && !"".equals(time)) {
			Date d = parseDate("HH:mm:ss.SSS", time);
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	private static Date parseDateWithTimeZone(String date) {
		if (date.contains("T")) {
			int indexOfT = date.indexOf('T');
			String time = date.substring(indexOfT);
			// Only the text from the first T is checked, so date hyphens don't count:
			// 2007-12-03T10:15+01:00 goes to OffsetDateTime, 2007-12-03T10:15 falls through.
			if (time.contains("Z") || time.contains("+") ||
			time.contains("-")) {
				Date d = null;
				try{
					d = DateParseUtil.parseStringToDate(date);
					return d;
				}catch(DateTimeParseException e){
					return null;
				}
			} 
		}
		return null;
	}
	
	private static Date parseDate(String format, String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		ParsePosition pp = new ParsePosition(0);
		Date result =  sdf.parse(date, pp);
		// Parsing may stop one character short: 2007-12-03X still matches yyyy-MM-dd, since 10 is
		// not below 10.
		if(pp.getIndex() < date.length()-1){
			return null;
		}else{
			return result;
		}
	}
}
