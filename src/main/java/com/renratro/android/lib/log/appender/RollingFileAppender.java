package com.renratro.android.lib.log.appender;

import android.content.Context;

import com.renratro.android.lib.log.Level;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Appends formatted events to logs/logger.current in the app's private storage (the file the
 * in-app log screen shows). Past the size limit the file is moved to logger.previous and a new
 * one is started.
 */
public class RollingFileAppender extends AbstractAppender
{
	public static final long MAX_FILE_SIZE = 512 * 1024;

	private File file;

	private Writer writer;

	@Override
	public synchronized void open() throws IOException
	{
		if( context == null )
			return;
		file = new File( context.getDir( "logs", Context.MODE_PRIVATE ), "logger.current" );
		writer = new FileWriter( file, true );
		isOpen = true;
	}

	@Override
	public synchronized void close() throws IOException
	{
		isOpen = false;
		if( writer != null )
			writer.close();
		writer = null;
	}

	@Override
	public synchronized void append( String loggerName, String message, long timestamp, Level level, String method, Throwable t )
	{
		if( !isOpen || layout == null )
			return;
		try
		{
			if( file.length() > MAX_FILE_SIZE )
				roll();
			writer.write( layout.format( loggerName, message, timestamp, level, method, t ) );
			writer.write( '\n' );
			if( t != null )
				t.printStackTrace( new PrintWriter( writer ) );
			writer.flush();
		}
		catch( IOException e )
		{
			isOpen = false;
		}
	}

	private void roll() throws IOException
	{
		writer.close();
		File previous = new File( file.getParentFile(), "logger.previous" );
		previous.delete();
		file.renameTo( previous );
		writer = new FileWriter( file, true );
	}
}
