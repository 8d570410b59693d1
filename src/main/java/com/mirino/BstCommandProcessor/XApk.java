/*
 * Defines integer status codes for installing an xapk package and turns any code into a readable
 * name for logs or messages; each instance also holds an opened zip archive and its parsed
 * manifest.
 */
package com.mirino.BstCommandProcessor;

import java.util.zip.ZipFile;

class XApk {
	/**
	 * Failure codes are negative, from -200 to -204, and success codes are positive, so the sign
	 * alone tells failure from success.
	 */
	public static final int INSTALL_FAILED_INVALID_XAPK = -200;
	public static final int INSTALL_FAILED_EXPANSION_FILE_INVALID = -201;
	public static final int INSTALL_FAILED_EXPANSION_FILE_FAILED = -202;
	public static final int INSTALL_FAILED_APK_EXTRACTION_FAILED = -203;
	public static final int INSTALL_FAILED_INVALID_XAPK_VERSION = -204;

	public static final int INSTALL_APK_EXTRACTION_SUCCEEDED = 1001;
	public static final int INSTALL_EXPANSION_SUCCEEDED = 1002;
	
	public static String installStatusToString(int status) {
		switch (status) {
		case INSTALL_FAILED_INVALID_XAPK:
			return "INSTALL_FAILED_INVALID_XAPK";
		case INSTALL_FAILED_EXPANSION_FILE_INVALID:
			return "INSTALL_FAILED_EXPANSION_FILE_INVALID";
		case INSTALL_FAILED_EXPANSION_FILE_FAILED:
			return "INSTALL_FAILED_EXPANSION_FILE_FAILED";
		case INSTALL_FAILED_APK_EXTRACTION_FAILED:
			return "INSTALL_FAILED_APK_EXTRACTION_FAILED";
		case INSTALL_FAILED_INVALID_XAPK_VERSION:
			return "INSTALL_FAILED_INVALID_XAPK_VERSION";
		case INSTALL_APK_EXTRACTION_SUCCEEDED:
			return "INSTALL_APK_EXTRACTION_SUCCEEDED";
		case INSTALL_EXPANSION_SUCCEEDED:
			return "INSTALL_EXPANSION_SUCCEEDED";
		}
		
		// Codes without a matching constant fall back to their decimal text, so 5 gives "5"
		// instead of null.
		return Integer.toString(status);
	}
	
	/**
	 * Neither field is set in this class, so both are null until assigned.
	 */
	ZipFile xapkFile;
	XApkManifest xApkManifest;
}
