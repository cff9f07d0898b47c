package com.zendarel.sdk.api;

/** Stand-in for the pay SDK's "continuous reading" purchase kind (see PayInfo.getPayBean). */
public class ReadingContinuousBean {
}
