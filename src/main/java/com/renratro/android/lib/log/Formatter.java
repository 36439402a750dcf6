package com.renratro.android.lib.log;

/**
 * 
 * Supports layout of logged events.
 * 
 */
public interface Formatter
{
	/**
	 * Get the option names that can be set.
	 * @return An array of option names.
	 */
	String[] getOptionNames();
	
	/**
	 * Set an option.
	 * 
	 * @param name The name of the option to set.
	 * @param value The value to set
	 */
	void setOption( String name, String value );
	
	/**
	 * Format the log event and return a String.
	 * 
	 * @param loggerName The name of the originator of the message.
	 * @param message The log message.
	 * @param timestamp The time of the message (in milliseconds).
	 * @param level The level of the message.
	 * @param method
	 * @param t A possible exception.
	 * @return The formatted String.
	 */
	String format( String loggerName, String message, long timestamp, Level level,
		String method, Throwable t );
}
