/*
 * Contract that LoggerFactory delegates to for the root logger, named lookup and setting levels.
 */
package com.renratro.android.lib.log;

public interface LoggerRepository
{
	public Logger getRootLogger();
	public Logger getLogger( String name );
	public void setLevel( String name, Level level );
}
