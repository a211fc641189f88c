/*
 * Checked exception whose int type classifies a failed API call, with negative codes for known
 * causes and 0 for unknown; BaseTask.run reads it through getType to choose its log message.
 */
package com.alnovio.gaitsdk.net;

public final class ApiException extends Exception {

  private static final long serialVersionUID = -2914696702912899385L;
  public static final int   JSON_PARSE_ERROR = -11;
  public static final int   NETWORK_UNAVAILABLE = -1;
  public static final int   CONNECT_TIMEOUT = -2;
  public static final int   UNLOGIN = -3;
  public static final int   FILE_NOTFOUND = -4;
  public static final int   READ_TIMEOUT = -5;
  public static final int   HTTP_STATUS_ERROR = -6;
  public static final int   UNKOWN_EXCEPTION = 0;
  
  /**
   * Set only by the constructors; there is no setter.
   */
  private int type;

  public ApiException(){
    // Uses type 0, UNKOWN_EXCEPTION, with no message or cause.
    this(0);
  }
  
  public ApiException(int type) {
    this.type = type;
  }

  public ApiException(int type, String detailMessage) {
    super(detailMessage);
    this.type = type;
  }

  public ApiException(int type, String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
    this.type = type;
  }

  public ApiException(int type, Throwable throwable) {
    super(throwable);
    this.type = type;
  }
  
  public final int getType() {
    return type;
  }
}
