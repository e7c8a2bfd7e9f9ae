/*
 * Holds one file's size, attributes, date, time, name and path. It is constructed only inside this
 * package, and the numeric fields stay at -1 until they are filled. The constructor marks a path
 * absolute if it has a drive colon or a leading backslash, otherwise relative. For example, "C:\a"
 * and "\a" are absolute, while "a\b" is relative.
 */
package com.raltarel.io;

public class FileInfo {
  public int size;
  public int attrib;
  public int date;
  public int time;
  public String name;
  public String realPath;
  public boolean relativePath;

  FileInfo() {
    this("");
  }

  FileInfo(String realPath) {
    this.name = "";
    this.size = -1;
    this.attrib = -1;
    this.date = -1;
    this.time = -1;
    this.realPath = realPath;
    relativePath = true;
    if ((realPath.length() >= 2) && (realPath.charAt(1) == ':')) {
      relativePath = false;
    }
    if ((realPath.length() >= 1) && (realPath.charAt(0) == '\\')) {
      relativePath = false;
    }
  }

  public String getSearchPath() {
    return this.realPath;
  }

  /**
   * A new instance is empty until isValid is set to true.
   */
  public boolean isempty() {
    return !isValid;
  }

  public boolean isValid = false;
}
