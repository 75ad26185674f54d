/*
 * Unchecked exception for a year value out of range; it may carry a message or none.
 */
package com.taldetia.calendar.jalali;

public class YearOutOfRangeException extends RuntimeException {

	private static final long serialVersionUID = -9154217686200590192L;

	public YearOutOfRangeException() {
		super();
	}
	
	public YearOutOfRangeException(String message) {
		super(message);
	}
	
}
