/*
 * Returns the element at index 4 of the current thread's stack trace, a frame above this method.
 */
package com.sd.wisdomcommercial.util;

public class OtherUtils {

	public static  StackTraceElement getCallerStackTraceElement() {
        return Thread.currentThread().getStackTrace()[4];
    }
}
