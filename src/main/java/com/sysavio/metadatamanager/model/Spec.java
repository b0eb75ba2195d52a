/*
 * Marked deprecated, so using any of these four constants draws a compiler warning.
 */
package com.sysavio.metadatamanager.model;

@Deprecated
public enum Spec {

	CL1_1,
	MSTV,
	TTV,
	MSTV2
}
