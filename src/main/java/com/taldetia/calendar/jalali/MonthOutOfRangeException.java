/*
 * Unchecked exception for a month value out of range; it may carry a message or none.
 */
package com.taldetia.calendar.jalali;

public class MonthOutOfRangeException extends RuntimeException {

	private static final long serialVersionUID = 1871328381608677472L;

	public MonthOutOfRangeException() {
		super();
	}
	
	public MonthOutOfRangeException(String message) {
		super(message);
	}
	
}
