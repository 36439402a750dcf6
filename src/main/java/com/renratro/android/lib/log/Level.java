package com.renratro.android.lib.log;

/**
 * Defines the level of a logged event.<br>
 * The level determines the importance of the event.<br>
 * <br>
 * The higher the value, the more important the event.
 * 
 */
public final class Level
{
	/**
	 * An array of the level names.
	 */
	final static public String[] LEVEL_NAMES =
	{
		"AUDIT", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE"
	};
	
	/**
	 * The <tt>AUDIT</tt> level provides audit information.
	 */
	final static public Level AUDIT = new Level( 32, LEVEL_NAMES[ 0 ] );
	
	/**
	 * The <tt>FATAL</tt> level designates very severe error events that will
	 * presumably lead the application to abort.
	 */
	final static public Level FATAL = new Level( 16, LEVEL_NAMES[ 1 ] );
	
	/**
	 * The <tt>ERROR</tt> level designates error events that might still allow
	 * the application to continue running.
	 */
	final static public Level ERROR = new Level( 8, LEVEL_NAMES[ 2 ] );
	
	/**
	 * The <tt>WARN</tt> level designates potentially harmful situations.
	 */
	final static public Level WARN = new Level( 4, LEVEL_NAMES[ 3 ] );
	
	/**
	 * The <tt>INFO</tt> level designates informational messages that highlight
	 * the progress of the application at a coarse-grained level.
	 */
	final static public Level INFO = new Level( 2, LEVEL_NAMES[ 4 ] );
	
	/**
	 * The <tt>DEBUG</tt> level designates fine-grained informational events
	 * that are most useful to debug an application.
	 */
	final static public Level DEBUG = new Level( 1, LEVEL_NAMES[ 5 ] );
	
	/**
	 * The <tt>TRACE</tt> level shows the method calls in a function.
	 */
	final static public Level TRACE = new Level( 0, LEVEL_NAMES[ 6 ] );
	
	/** The level value. */
	public int value;
	
	/** The name of the level. */
	public String name;
	
	/**
	 * Creates the level with the supplied value and name.
	 * 
	 * @param value The value to set.
	 * @param name The name of the level.
	 */
	public Level( int value, String name )
	{
		// Only value counts for equality and hashing. name is used for display.
		this.value = value;
		this.name = name;
	}
	
	/**
	 * Converts the case-less string name of the level into the predefined
	 * <tt>Level</tt> that matches the name. If no <tt>Level</tt> matches,
	 * <i>null</i> is returned.
	 * 
	 * @param levelName The name of the Level.
	 * @return The Level that matches the supplied name.
	 */
	public static Level fromName( String levelName )
	{
		Level rval = null;
		// Matching ignores case, so "warn" gives WARN, and an unknown name gives null. A null name
		// throws NullPointerException. This relies on LEVEL_NAMES being in the same order as the
		// constants.
		if( levelName.equalsIgnoreCase( LEVEL_NAMES[ 0 ] ) )
			rval = AUDIT;
		else if( levelName.equalsIgnoreCase( LEVEL_NAMES[ 1 ] ) )
			rval = FATAL;
		else if( levelName.equalsIgnoreCase( LEVEL_NAMES[ 2 ] ) )
			rval = ERROR;
		else if( levelName.equalsIgnoreCase( LEVEL_NAMES[ 3 ] ) )
			rval = WARN;
		else if( levelName.equalsIgnoreCase( LEVEL_NAMES[ 4 ] ) )
			rval = INFO;
		else if( levelName.equalsIgnoreCase( LEVEL_NAMES[ 5 ] ) )
			rval = DEBUG;
		else if( levelName.equalsIgnoreCase( LEVEL_NAMES[ 6 ] ) )
			rval = TRACE;
		return rval;
	}
	
	/**
	 * Returns the integer value of the level.
	 * 
	 * @return The integer value of the level.
	 */
	public int getValue()
	{
		return value;
	}
	
	@Override
	public boolean equals( Object obj )
	{
		boolean rval = false;
		if( obj instanceof Level )
		{
			Level temp = (Level)obj;
			// The name is ignored, so new Level(8, "X") equals ERROR.
			if( this.value == temp.value )
				rval = true;
		}
		return rval;
	}
	
	@Override
	public int hashCode()
	{
		int prime = 31;
		int result = 7;
		// Uses value only, to stay consistent with equals. ERROR gives 31 * 7 + 8 = 225. value is
		// public, so changing it after a Level is used as a hash key makes it unfindable.
		result = prime * result + value;
		return result;
	}
	
	/**
	 * The name of the Level as a String.
	 * 
	 * @return The name of the Level as a String.
	 */
	@Override
	public String toString()
	{
		// This name is what setLevel's messages print.
		return name;
	}
}
