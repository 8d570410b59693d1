/*
 * Plain holder for a crashed package's version code, version name and file.
 */
package com.mirino.BstCommandProcessor;

class BstCrashedAppInfo {
  String packageName;
  int versionCode;
  String versionName;
  String file;
}
