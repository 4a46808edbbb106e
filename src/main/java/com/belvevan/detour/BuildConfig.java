package com.belvevan.detour;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvevan.detour";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 126;
  public static final String VERSION_NAME = "2.4.2";
  public static final String AMPLITUDE_KEY = "YOUR_AMPLITUDE_KEY";
  public static final String CRISPY = "HgMNCA8gdQR0UFxEW1gjAXMzegQLFxYMBQsJCXUbDnZ6fHpxCSEBBwsXDwc4EwwhcxJYc2VuVVlhQn8BeSU5dTx+EWEQJTcGRQNcAUR2cFweDHksHnQQHh8wEXk2C3ABd0FlBgt1fhYHIg4xZT80MBI+KTt6MHl0VltpWQl/IQYYKHwFYDM+HCIeUgJDD1tiV3l7MDsqOH8odiB7Pid/GHweW3l5Q2ABHic4JwInEA8xHQUQA353L3VYex5iHH4LECZyJX4xFx80D3E5ZxMGdXhXd3g7DzkgZSoSbWYbIy0HPGcJAgNhbwVWDiQ/fHwiECEqJwggJSdsLkMFfFFaGA4uEyoNAiVzHSYvHScydhxQZUADdXEtIz0TMCQGMSVhczAUe00uRUZTWV1CAW0TCzx3fHIiHR4HCTBQGUJReg1ZdH4vMBUpAnovFiRrfR8QQAN6R096R2AgfiYSBy4zNHg4fToEOX1hfHMAQnd2JSs+FRAwPwAUKQYHczx5OWFdVGR6dwsXCwY=";
  public static final String HOCKEYAPP_APP_IDENTIFIER = "YOUR_HOCKEYAPP_APP_IDENTIFIER";
  public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
  public static final String INTERCOM_APP_IDENTIFIER = "YOUR_INTERCOM_APP_IDENTIFIER";
}
