/*
 * Plain holder for an installed app's icon file, label and run activity.
 */
package com.mirino.BstCommandProcessor;

class BstInstalledAppInfo {
  String iconFile;
  String label;
  String runActivity;
}
