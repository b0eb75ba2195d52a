package com.sysavio.metadatamanager.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.util.DateParser;
import org.w3c.util.InvalidDateException;

public class DateUtil {
	
	/**
	 * Converts a string to a <code>Date</code>.
	 * @param date The given <code>String</code> to convert to a <code>Date</code>
	 * @return The converted <code>Date</code>
     * @throws DateParseException when conversion fails
	 */
	public static Date convertDate(String date) throws DateParseException {
		
		// Null or empty input gives null rather than an exception.
		if(date == null || date.equals("")){
			return null;
		}
		
		Date d = null;
		
		//try parsing a date with an explicit timezone first
		d = parseDateWithTimeZone(date);
		if (d != null) {
			return d;
		} 
		
		
		// A shorter pattern stops before the unparsed tail, so "2020-01-01T10:00:00" is rejected
		// by "yyyy-MM-dd" (stops at 10 of 19) and taken here.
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
		
		// Tried last because the seconds pattern above stops before ".SSS" and is rejected when
		// the milliseconds part is longer than one character.
		d = parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS", date);		
		if (d != null) {
			return d;
		} 
		
		throw new DateParseException("Dude, the string " + date + " can't be parsed to a date");
	}
	
	
	/**
	 * Attempts to parse a date that contains an explicit timezone modifier of "Z", "+", or "-"
	 * @param date - The <code>String</code> of the date to convert
	 * @return resulting <code>Date</code> or <code>null</code> if there are any problems
	 */
	private static Date parseDateWithTimeZone(String date) {
		if (date.contains("T")) {
			int indexOfT = date.indexOf("T");
			// Only the part from T on is checked, so the dashes in the date part do not count as a
			// zone offset; "2020-01-01T10:00:00Z" checks "T10:00:00Z".
			String time = date.substring(indexOfT);
			if ((time.contains("Z") || time.contains("+") || time.contains("-"))) {
				Date d1 = null;
				try {
					d1 = DateParser.parse(date);
					return d1;
				} catch (InvalidDateException e) {
					// handled below...
				}
			}
		} 
		return null;
		
	}
	
	/**
	 * Attempts to parse <code>String</code> to a <code>Date</code> with the expected format
	 * @param format - The expected format to parse
	 * @param date - The date to be parsed based on the format
	 * @return Returns formatted date or <code>null</code> if date fails to parse
	 */
	private static Date parseDate(String format, String date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		ParsePosition pp = new ParsePosition(0);
		// parse() with a ParsePosition returns null on failure instead of throwing.
		Date result = sdf.parse(date, pp);
		if (pp.getIndex() < date.length() - 1) {
			return null;
		}
		return result;
	}
}
