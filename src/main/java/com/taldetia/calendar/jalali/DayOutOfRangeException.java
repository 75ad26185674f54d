/*
 * Unchecked exception for a day value out of range, thrown with or without a message.
 */
package com.taldetia.calendar.jalali;

public class DayOutOfRangeException extends RuntimeException {

	private static final long serialVersionUID = -9053871584605015203L;

	public DayOutOfRangeException() {
		super();
	}
	
	public DayOutOfRangeException(String message) {
		super(message);
	}
	
}
