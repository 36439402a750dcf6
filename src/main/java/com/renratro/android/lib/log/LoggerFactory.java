package com.renratro.android.lib.log;

/**
 * Returns <tt>Logger</tt> instances.
 * 
 */
public class LoggerFactory
{
	/**
	 * A reference to the singleton instance of the
	 * <tt>DefaultLoggerRepository</tt>.
	 */
	static public final LoggerRepository repository;
	
	/**
	 * Every logger comes from the single DefaultLoggerRepository, so the same name always returns
	 * the same Logger.
	 */
	static
	{
		repository = DefaultLoggerRepository.getInstance();
	}
	
	/**
	 * Retrieves the <tt>Logger</tt> for the root logger.
	 * 
	 * @return The <tt>Logger</tt> for the root logger.
	 */
	static public Logger getRootLogger()
	{
		return repository.getRootLogger();
	}
	
	/**
	 * Retrieves the <tt>Logger</tt> named after the supplied class.
	 * 
	 * @param clazz The class to use when looking up the Logger.
	 * @return The <tt>Logger</tt> that matches the supplied class.
	 */
	static public Logger getLogger( Class<?> clazz )
	{
		if( null == clazz )
		{
			// A null class fails here with IllegalArgumentException.
			throw new IllegalArgumentException( "The clazz must not be null." );
		}
		
		// The class's full name is the logger name, so "a.b.C" sits under the nodes for "a" and
		// "b".
		return getLogger( clazz.getName() );
	}
	
	/**
	 * Retrieves the <tt>Logger</tt> with the supplied name.
	 * 
	 * @param name The name of the <tt>Logger</tt> to return.
	 * @return The <tt>Logger</tt> that matches the supplied name.
	 */
	static public Logger getLogger( String name )
	{
		if( null == name )
		{
			throw new IllegalArgumentException( "The Logger name must not be null." );
		}
		
		return repository.getLogger( name );
	}
	
	/**
	 * Returns the <tt>LoggerRepository</tt> of this <tt>LoggerFactory</tt>.
	 * 
	 * @return The
	 *         <tt>LoggerRepository</tt> of this <tt>LoggerFactory</tt>.
	 */
	static public LoggerRepository getRepository()
	{
		return repository;
	}
}
