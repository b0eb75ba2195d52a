/*
 * Converts between java.util.Date and ISO-8601 text: formatting renders UTC to whole seconds with
 * a literal Z, while parsing accepts any offset OffsetDateTime understands.
 */
package com.sysavio.metadatamanager.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DateParseUtil {

    private static final Logger logger = Logger.getLogger(DateParseUtil.class);

    // ISO-8601 UTC date-time without milliseconds, such as 2007-12-03T10:15:30Z
    private static final String DATE_TIME_FORMAT_WITH_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateParseUtil() {
    }

    public static String getIsoDateNoMillis(Date date) {
        StringBuilder result = new StringBuilder();
        DateFormat dateFormatter = new SimpleDateFormat(DATE_TIME_FORMAT_WITH_TIMEZONE);
        // Without the UTC zone, the literal Z would label local time.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        result.append(dateFormatter.format(date));
        logger.debug("isoDate: " + result.toString());
        return result.toString();
    }

    public static Date parseStringToDate(String isoDate) {
        // Throws DateTimeParseException when no offset is present, e.g. 2007-12-03T10:15:30.
        OffsetDateTime odt = OffsetDateTime.parse(isoDate);
        Date date = Date.from(odt.toInstant());
        logger.debug("OffsetDateTime: " + odt);
        logger.debug("converted date is: " + date);
        return date;
    }

}
