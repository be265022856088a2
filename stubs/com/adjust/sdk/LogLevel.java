// Stand-in for the Adjust attribution SDK's com.adjust.sdk.LogLevel.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG
}
