/*
 * Prints the calling method's class and name, with a timestamp and the thread name, to standard
 * output; it does this only after setActive(true), since logging starts off.
 */
package se.calrelix.venus.core.service;

import java.util.Date;

public class ServiceLogger {

	private static boolean active = false;

	public static void setActive(boolean active) {
		ServiceLogger.active = active;
	}

	public static void log() {
		if (active) {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// Index 2 skips getStackTrace and log itself, which leaves the method that called log.
			StackTraceElement element = stackTrace[2];
			String message = element.getClassName() + "." + element.getMethodName();
			System.out.println("### " + new Date() + " (" + Thread.currentThread().getName() + ") --> " + message);
		}
	}

}
