package com.renratro.android.lib.log;

import com.renratro.android.obfuscated.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Handles loading properties files.
 * 
 */
public class LoggerProperties extends Properties
{
	private static final long serialVersionUID = -2691499438729081809L;
	
	/**
	 * Creates the properties from the property file.
	 * 
	 * @param fileName The name of the property file to load.
	 * @throws IOException
	 */
	public void load( String fileName ) throws IOException
	{
		InputStream instream = null;
		try
		{
			if( null != fileName && fileName.length() > 0 )
			{
				// The lookup is relative to this class's package unless the name starts with "/".
				// A null or empty name raises IOException.
				instream = LoggerProperties.class.getResourceAsStream( fileName );
			}
			
			if( null == instream )
			{
				throw new IOException( "Could find file in jar: " + fileName );
			}
			
			load( instream );
		}
		finally
		{
			// Runs even when loading fails, including when no stream was opened.
			IoUtils.closeQuietly( instream );
		}
	}
}
