/*
 * Subclasses supply open, close and append; activate keeps a context and opens, and any
 * IOException from open is absorbed as a closed appender. Every level passes and options are
 * ignored, so filtering is left to Logger.
 */
package com.renratro.android.lib.log.appender;

import android.content.Context;

import com.renratro.android.lib.log.Appender;
import com.renratro.android.lib.log.Formatter;
import com.renratro.android.lib.log.Level;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base for appenders: keeps the context, the open state and the layout. activate stores the
 * context and opens the appender.
 */
public abstract class AbstractAppender implements Appender
{
	public boolean isOpen;

	public Formatter layout = new SimpleFormatter();

	public Context context;

	@Override
	public void activate( Context context )
	{
		// A null context keeps the one held before; the application context is preferred so that
		// no shorter-lived context is kept.
		if( context != null )
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try
		{
			open();
		}
		catch( IOException e )
		{
			// activate never throws; append checks isOpen instead.
			isOpen = false;
		}
	}

	@Override
	public String[] getOptionNames()
	{
		return new String[0];
	}

	@Override
	public void setOption( String name, String value ) throws IllegalArgumentException
	{
	}

	@Override
	public boolean isEnabledFor( Level level )
	{
		return true;
	}

	@Override
	public boolean requiresLayout()
	{
		return true;
	}

	@Override
	public void setFormatter( Formatter layout )
	{
		this.layout = layout;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss.SSS LEVEL logger.method: message", then the throwable if any.
	 */
	public static class SimpleFormatter implements Formatter
	{
		@Override
		public String[] getOptionNames()
		{
			return new String[0];
		}

		@Override
		public void setOption( String name, String value )
		{
		}

		@Override
		public String format( String loggerName, String message, long timestamp, Level level, String method, Throwable t )
		{
			StringBuilder sb = new StringBuilder();
			// A new SimpleDateFormat is made per call, as that class is not thread-safe; the
			// device's default time zone applies.
			sb.append( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS", Locale.US ).format( new Date( timestamp ) ) );
			sb.append( ' ' ).append( level ).append( ' ' ).append( loggerName );
			if( method != null )
				sb.append( '.' ).append( method );
			sb.append( ": " ).append( message );
			// Only the throwable's toString is added, not its stack trace.
			if( t != null )
				sb.append( ' ' ).append( t );
			return sb.toString();
		}
	}
}
