/*
 * Sends each event to Log.println, with the method name prefixed and the stack trace appended.
 */
package com.renratro.android.lib.log.appender;

import android.util.Log;

import com.renratro.android.lib.log.Level;

/**
 * Writes log events to the Android system log, tagged with the logger's simple name.
 */
public class ConsoleAppender extends AbstractAppender
{
	@Override
	public void open()
	{
		isOpen = true;
	}

	@Override
	public void close()
	{
		isOpen = false;
	}

	@Override
	public void append( String loggerName, String message, long timestamp, Level level, String method, Throwable t )
	{
		if( !isOpen )
			return;
		// E.g. "a.b.SyncTask" gives "SyncTask"; a name with no dot is used whole, as lastIndexOf
		// returns -1.
		String tag = loggerName.substring( loggerName.lastIndexOf( '.' ) + 1 );
		// Cut to 23 characters, the tag length older Android releases accept.
		if( tag.length() > 23 )
			tag = tag.substring( 0, 23 );
		String text = method != null ? method + ": " + message : message;
		if( t != null )
			text = text + '\n' + Log.getStackTraceString( t );
		Log.println( priority( level ), tag, text );
	}

	private static int priority( Level level )
	{
		// Each level maps to the highest Android priority whose threshold it reaches, and anything
		// below DEBUG becomes VERBOSE.
		if( level.value >= Level.ERROR.value )
			return Log.ERROR;
		if( level.value >= Level.WARN.value )
			return Log.WARN;
		if( level.value >= Level.INFO.value )
			return Log.INFO;
		if( level.value >= Level.DEBUG.value )
			return Log.DEBUG;
		return Log.VERBOSE;
	}
}
