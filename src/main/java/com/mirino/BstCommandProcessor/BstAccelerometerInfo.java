/*
 * Plain holder pairing a package name with acceleration and orientation flags.
 */
package com.mirino.BstCommandProcessor;

class BstAccelerometerInfo {
  String pkgName;
  String acceleration;
  boolean isLandscape;
  boolean isReversed;


}
