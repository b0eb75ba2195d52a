package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Date;

/**
 * Includes methods to determine if a title is licensed.
 */
public interface IRightsManager {

	boolean isLicensed(Title title, Date transmissionDate);

	/**
	 * Checks whether the title is licensed over the window bounded by the two dates.
	 */
	boolean isLicensed(Title title, Date startTransmissionDate, Date endTransmissionDate);

}
