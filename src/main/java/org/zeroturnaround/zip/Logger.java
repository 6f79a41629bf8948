/*
 * Logger with no output: both level checks return false, and every trace and debug overload
 * ignores its arguments.
 */
package org.zeroturnaround.zip;

import java.io.File;
import java.io.InputStream;

public class Logger {

  public boolean isTraceEnabled() {
    // Callers that check this flag before building a message skip that work entirely.
    return false;
  }

  public void trace(String message, File file) {
  }

  public void trace(String message) {

  }

  public boolean isDebugEnabled() {
    return false;
  }

  public void debug(String message, File file) {
  }

  public void debug(String message, File file, File another) {
  }

  public void debug(String message, File[] files, File another) {
  }

  public void debug(String message, String string) {
  }

  public void debug(String message, InputStream in, File over) {
  }

}
