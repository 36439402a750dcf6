package com.renratro.android.lib.log;

import android.content.Context;

import java.io.IOException;

/**
 * The interface for an appender that outputs logging events.
 * 
 */
public interface Appender
{
	/**
	 * Make this appender active.
	 * @param context the app's context
	 */
	void activate(Context context);
	
	/**
	 * Open connections or resources that might be needed.
	 * 
	 * @throws IOException
	 */
	void open() throws IOException;
	
	/**
	 * Append the logging event.
	 * 
	 * @param loggerName
	 * @param message
	 * @param timestamp
	 * @param level
	 * @param method
	 * @param t
	 */
	void append( String loggerName, String message, long timestamp, Level level, String method, Throwable t );
	
	/**
	 * Close any open connections or resources.
	 * 
	 * @throws IOException
	 */
	void close() throws IOException;
	
	/**
	 * Get an array of the accepted option names.
	 * 
	 * @return The set of options.
	 */
	String[] getOptionNames();
	
	/**
	 * Set the property.
	 * 
	 * @param name
	 * @param value
	 * @throws IllegalArgumentException
	 */
	void setOption( String name, String value ) throws IllegalArgumentException;
	
	/**
	 * Test the logging level.
	 * 
	 * @param level The logging level to test.
	 * @return <i>true</i> if the logger for which this appender belongs is enabled 
	 * 		for the given level.
	 */
	boolean isEnabledFor( Level level );
		
	/**
	 * Indicates if this appender uses a layout.
	 * 
	 * @return <i>true</i> If this appender requires a layout format.
	 */
	boolean requiresLayout();
	
	/**
	 * Sets the layout for this appender.
	 * 
	 * @param layout The layout for this appender.
	 */
	void setFormatter( Formatter layout );
}
