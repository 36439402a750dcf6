/*
 * Every public logging method funnels into print, which checks the level, formats only enabled
 * messages and hands the text to write. write stamps the time, finds the calling method from the
 * stack and passes one event to each shared appender. The short aliases map onto levels: t to
 * TRACE, d and f to DEBUG, l and log to INFO, and e and s to ERROR.
 */
package com.renratro.android.lib.log;

import android.content.Context;

import com.renratro.android.obfuscated.ServiceLocator;

import java.util.Vector;

/**
 * A named logger. Events at or above the effective level (the logger's own, else the nearest
 * ancestor's in the repository tree) go to the appenders, which all loggers share.
 */
public class Logger
{
	/**
	 * Appenders are shared by every logger, so those added to the root logger serve all.
	 */
	private static final Vector<Appender> appenders = new Vector<Appender>( 4 );

	private final String name;

	/**
	 * Null means inherit: isEnabledFor then asks the repository, and falls back to ERROR.
	 */
	private Level level;

	public Logger( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Level getLevel()
	{
		return level;
	}

	public void setLevel( Level level )
	{
		this.level = level;
	}

	/**
	 * The appender is activated with the context registered as "AppContext".
	 */
	public void addAppender( Appender appender )
	{
		// Adding the same appender twice is ignored, so it never gets an event twice.
		if( appender == null || appenders.contains( appender ) )
			return;
		// Activation happens before the appender joins the shared list, so write never reaches it
		// unactivated.
		appender.activate( (Context) ServiceLocator.getInstance().get( "AppContext" ) );
		appenders.addElement( appender );
	}

	private boolean isEnabledFor( Level eventLevel )
	{
		Level effective = level;
		if( effective == null )
			effective = DefaultLoggerRepository.getInstance().getEffectiveLevel( this );
		if( effective == null )
			effective = Level.ERROR;
		// An event passes when its level value is at least the threshold's; a logger with no level
		// and no answer from the repository passes only values at or above ERROR's.
		return eventLevel.value >= effective.value;
	}

	public boolean isDebugEnabled()
	{
		return isEnabledFor( Level.DEBUG );
	}

	private void write( Level eventLevel, String text, Throwable t )
	{
		long time = System.currentTimeMillis();
		String method = callerMethod();
		// Iterates a snapshot, so an appender added meanwhile cannot disturb the loop.
		for( Appender appender : appenders.toArray( new Appender[0] ) )
		{
			try
			{
				appender.append( name, text, time, eventLevel, method, t );
			}
			catch( RuntimeException ignored )
			{
				// a failing appender must not break the caller
			}
		}
	}

	private static String callerMethod()
	{
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for( StackTraceElement element : stack )
		{
			// The frames of callerMethod, write, print and the public method all belong to Logger,
			// so the first other frame is the caller; an empty trace yields null.
			if( !element.getClassName().equals( Logger.class.getName() ) )
				return element.getMethodName();
		}
		return null;
	}

	private static String format( String format, Object... args )
	{
		// Without arguments the text never reaches String.format, so a lone '%' survives.
		if( args == null || args.length == 0 )
			return format;
		try
		{
			return String.format( format, args );
		}
		catch( RuntimeException e )
		{
			// A pattern that does not fit its arguments, e.g. "x %d" with "a", gives "x %d a"
			// instead of throwing.
			StringBuilder sb = new StringBuilder( format );
			for( Object arg : args )
				sb.append( ' ' ).append( arg );
			return sb.toString();
		}
	}

	/**
	 * The message is formatted with the arguments only when there are arguments and the level is
	 * enabled, so plain messages may contain '%'.
	 */
	private void print( Level eventLevel, Throwable t, String format, Object... args )
	{
		if( isEnabledFor( eventLevel ) )
			write( eventLevel, format( format, args ), t );
	}

	public void trace( String format, Object... args )
	{
		print( Level.TRACE, null, format, args );
	}

	public void t( String format, Object... args )
	{
		print( Level.TRACE, null, format, args );
	}

	public void debug( String format, Object... args )
	{
		print( Level.DEBUG, null, format, args );
	}

	public void d( String format, Object... args )
	{
		print( Level.DEBUG, null, format, args );
	}

	public void d( String format, Throwable t, Object... args )
	{
		print( Level.DEBUG, t, format, args );
	}

	public void f( String format, Object... args )
	{
		print( Level.DEBUG, null, format, args );
	}

	public void info( String format, Object... args )
	{
		print( Level.INFO, null, format, args );
	}

	public void l( String format, Object... args )
	{
		print( Level.INFO, null, format, args );
	}

	public void log( String format, Object... args )
	{
		print( Level.INFO, null, format, args );
	}

	public void warn( String format, Object... args )
	{
		print( Level.WARN, null, format, args );
	}

	public void warn( String format, Throwable t, Object... args )
	{
		print( Level.WARN, t, format, args );
	}

	public void error( String format, Object... args )
	{
		print( Level.ERROR, null, format, args );
	}

	public void error( String format, Throwable t, Object... args )
	{
		print( Level.ERROR, t, format, args );
	}

	public void e( String format, Object... args )
	{
		print( Level.ERROR, null, format, args );
	}

	public void e( String format, Throwable t, Object... args )
	{
		print( Level.ERROR, t, format, args );
	}

	public void s( String format, Object... args )
	{
		print( Level.ERROR, null, format, args );
	}

	public void s( String format, Throwable t, Object... args )
	{
		print( Level.ERROR, t, format, args );
	}

	public void fatal( String format, Object... args )
	{
		print( Level.FATAL, null, format, args );
	}

	public void errorWithCause( String message, Throwable t )
	{
		// Passes no arguments, so the message is never formatted.
		print( Level.ERROR, t, message );
	}

	public void logThrowable( String message, Throwable t )
	{
		// Same as errorWithCause, but at WARN.
		print( Level.WARN, t, message );
	}
}
