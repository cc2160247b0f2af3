/*
 * Storage location kinds a file is classified into; UNKNOWN when nothing matched.
 */
package eu.lorvebex.sdm.tools.ownerresearch;

public enum LocationType {
	PRIVATEDATA,
	SDCARD,
	PUBLICDATA,
	PUBLICOBB,
	APPLIB,
	APPASEC,
	APP_APP,
	DALVIK_DEX,
	DALVIK_PROFILE,
	UNKNOWN,
}
