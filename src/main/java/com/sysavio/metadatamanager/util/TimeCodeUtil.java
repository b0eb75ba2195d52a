/*
 * Recognises and converts media time codes: SMPTE hours:minutes:seconds:frames strings, NPT values
 * parsed as decimal seconds, and the BOS and EOS markers. The singleton takes its NPT and SMPTE
 * patterns from the first regex the search schema helper reports for each simple type. toSeconds
 * tries the markers first, then NPT, then SMPTE. toSMPTE turns seconds back into a frame-based
 * string, and numeric results are rounded to three decimals.
 */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.search.SearchSchemaHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeCodeUtil {

	private static TimeCodeUtil instance;
	private String nptRegex;
	private String smpteRegex;
	private static String BOS = "BOS";
	private static String EOS = "EOS";
	private static float BOS_FLOAT_VALUE = 0.000f;
	private static float EOS_FLOAT_VALUE = 1000000.000f;
	private static int PRECISION = 3;
	private static int DEFAULT_FRAME_RATE = 30;

	private TimeCodeUtil() {
		SearchSchemaHelper helper = SearchSchemaHelper.getInstance();
		String simpleTypeName = "NPTTimeCodeType";
		List<String> regexs = helper.getRegexsForSimpleType(simpleTypeName);
		// With no regex for the type, the pattern field stays null.
		if (!regexs.isEmpty()) {
			this.nptRegex = regexs.get(0);
		}
		simpleTypeName = "SMPTETimeCodeType";
		regexs = helper.getRegexsForSimpleType(simpleTypeName);
		if (!regexs.isEmpty()) {
			this.smpteRegex = regexs.get(0);
		}
	}

	public synchronized static TimeCodeUtil getInstance() {
		if (instance == null) {
			instance = new TimeCodeUtil();
		}
		return instance;
	}

	public boolean isNPT(String timeCode) {
		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(this.nptRegex);
		Matcher m = p.matcher(timeCode);
		return m.matches();
	}

	public boolean isSMPTE(String timeCode) {
		Pattern p = Pattern.compile(this.smpteRegex);
		Matcher m = p.matcher(timeCode);
		return m.matches();
	}

	public boolean isBOS(String timeCode) {
		return timeCode.trim().equalsIgnoreCase(BOS);
	}

	public boolean isEOS(String timeCode) {
		return timeCode.trim().equalsIgnoreCase(EOS);
	}

	public boolean isTimeCode(String value) {
		if (isSMPTE(value)) {
			return true;
		} else if (isNPT(value)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses DEFAULT_FRAME_RATE, 30 frames per second, for the frame field of SMPTE codes.
	 */
	public float toSeconds(String tcValue) {
		int frameRate = DEFAULT_FRAME_RATE;
		return toSeconds(tcValue, frameRate);
	}
	
	public float toSeconds(String tcValue, int frameRate) {
		// Stays -1 when the value matches none of the four forms.
		float floatValue = -1;
		if (getInstance().isBOS(tcValue)) {
			floatValue = BOS_FLOAT_VALUE;
		} else if (isEOS(tcValue)) {
			floatValue = EOS_FLOAT_VALUE;
		} else if (isNPT(tcValue)) {
			floatValue = getFixedPrecisionFloat(tcValue);
		} else if (isSMPTE(tcValue)) {
			// Example at 30 fps: "01:02:03:15" gives 3600 + 120 + 3 + 15/30 = 3723.5 seconds.
			String[] tcArray = tcValue.split(":");

			int hours = Integer.parseInt(tcArray[0]) * 60 * 60;
			int minutes = Integer.parseInt(tcArray[1]) * 60;
			int seconds = Integer.parseInt(tcArray[2]);
			float frames = Integer.parseInt(tcArray[3])*(1.0f /frameRate);

			floatValue = getFixedPrecisionFloat(hours + minutes + seconds + frames);
		}
		return floatValue;
	}

	private float getFixedPrecisionFloat(String strNum) {
		return getFixedPrecisionFloat(Float.parseFloat(strNum));
	}
	
	public float getFixedPrecisionFloat(float num) {
		// BigDecimal.valueOf takes a double, so the float is widened first; scale 3 with HALF_UP
		// then rounds, e.g. 1.23456 becomes 1.235.
		BigDecimal bd = BigDecimal.valueOf(num);
		BigDecimal bdFixePrecision = bd.setScale(PRECISION, RoundingMode.HALF_UP);
		return bdFixePrecision.floatValue();
	}

	public String toSMPTE(float nptValue, int frameRate) {

		// Casting truncates toward zero, leaving the fractional second for the frame count; 3723.5
		// at 30 fps gives 3723 seconds and frame 15, printed as "01:02:03:15".
		int timeInSeconds = (int) nptValue;
		float frameFaction = getFixedPrecisionFloat(nptValue - timeInSeconds);
		// For 10.999 at 30 fps the fraction gives 29.97 frames, which rounds to 30 and is carried
		// below, giving "00:00:11:00".
		int frame = Math.round(frameFaction * frameRate);
		// A fraction that rounds up to a whole second is carried into the seconds.
		if (frame == frameRate) {
			frame = 0;
			timeInSeconds++;
		}
		int hours = timeInSeconds / 3600;
		int secondsLeft = timeInSeconds - hours * 3600;
		int minutes = secondsLeft / 60;
		int seconds = secondsLeft - minutes * 60;

		return padWitZero(hours) + ":" + padWitZero(minutes) + ":" + padWitZero(seconds) + ":" + padWitZero(frame);
	}

	/**
	 * Pads to at least two digits; values above 9 are returned unchanged, so 100 hours prints as
	 * "100".
	 */
	private String padWitZero(int num) {
		if(num>9) {
			return Integer.toString(num);
		} else {
			return "0"+ num;
		}
	}
}
