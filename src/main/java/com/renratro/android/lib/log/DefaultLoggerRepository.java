/*
 * Keeps every logger in a tree of LoggerNode objects, one node per dot-separated name segment
 * under an unnamed root, plus a table from full name to leaf node for direct lookup. getLogger
 * creates and links loggers on demand, setLevel can store a level on a node before its logger
 * exists, and getEffectiveLevel walks toward the root until some node yields a level.
 */
package com.renratro.android.lib.log;

import com.renratro.android.obfuscated.LoggerNode;
import com.fullstory.FS;

import java.util.Hashtable;

public class DefaultLoggerRepository implements LoggerRepository
{
	/**
	 * The singleton instance of the DefaultLoggerRepository.
	 */
	public static DefaultLoggerRepository instance = new DefaultLoggerRepository();
	
	/**
	 * Hashtable of all the loggers.
	 */
	public Hashtable<String,LoggerNode> loggers;
	
	/**
	 * The root Logger.
	 */
	public LoggerNode root;
	
	/**
	 * Initializes the DefaultLoggerRepository.
	 */
	private DefaultLoggerRepository()
	{
		loggers = new Hashtable<String,LoggerNode>( 43 );
		Logger rl = new Logger( "" );
		rl.setLevel( Level.ERROR );
		// The root logger defaults to ERROR, and the root node is never put in the name table.
		root = new LoggerNode( "", rl );
	}
	
	/**
	 * Returns the singleton instance of the DefaultLoggerRepository.
	 * 
	 * @return The singleton instance of the DefaultLoggerRepository.
	 */
	public static DefaultLoggerRepository getInstance()
	{
		return instance;
	}
	
	@Override
	public Logger getRootLogger()
	{
		return root.logger;
	}
	
	@Override
	public synchronized Logger getLogger( String name )
	{
		Logger rval = null;
		LoggerNode node = loggers.get( name );
		if( node == null )
		{
			rval = new Logger( name );
			addLogger( rval );
		}
		else
			rval = node.logger;
		return rval;
	}
	
	/**
	 * Example: setLevel("a.b", DEBUG) with no such logger creates nodes a and b under root and
	 * stores DEBUG on b; a later getLogger("a.b") reaches addLogger, finds b and applies DEBUG. An
	 * empty name skips the loop and stores the level on the root node.
	 */
	@Override
	public void setLevel( String name, Level level )
	{
		LoggerNode node = loggers.get( name );
		LoggerNode nd = null;
		String nm = null;
		if( node != null )
		{
			node.logger.setLevel( level );
			FS.log_i("microlog", "Leaf node exists and level set");
		}
		else
		{
			int dot = name.indexOf( '.' );
			int start = 0;
			int len = name.length();
			nd = root;
			while( start < len && nd != null )
			{
				if( dot == -1 )
					dot = len;
				nm = name.substring( start, dot );
				start = dot + 1;
				LoggerNode child = nd.getChild( nm );
				if( child == null )
				{
					child = new LoggerNode( nm );
					child.setParent( nd );
					nd.addChild( child );
				}
				nd = child;
				dot = name.indexOf( '.', start );
			}
			if( nd != null )
			{
				nd.level = level;
				FS.log_i("microlog", "Created a new node and set the level");
			}
		}
		FS.log_i("microlog", "Set " + name + " to log level [" + level + "]");
	}
	
	/**
	 * Walks each segment before the last dot and creates missing intermediate nodes, then attaches
	 * the logger to the node for the final segment, reusing a placeholder left by setLevel.
	 */
	public synchronized void addLogger( Logger logger )
	{
		String name = logger.getName();
		int dot = name.indexOf( '.' );
		int start = 0;
		int len = name.length();
		LoggerNode nd = root;
		while( dot != -1 )
		{
			String nm = name.substring( start, dot );
			start = dot + 1;
			LoggerNode child = nd.getChild( nm );
			if( child == null )
			{
				child = new LoggerNode( nm );
				child.setParent( nd );
				nd.addChild( child );
			}
			nd = child;
			dot = name.indexOf( '.', start );
		}
		String nm = name.substring( start, len );
		LoggerNode node = nd.getChild( nm );
		if( node == null )
		{
			node = new LoggerNode( nm, logger );
			node.setParent( nd );
			nd.addChild( node );
		}
		else
		{
			node.logger = logger;
			if( node.level != null )
				logger.setLevel( node.level );
		}
		loggers.put( name, node );
	}
	
	/**
	 * Returns null when the name is not in the table or when no node up to the root yields a
	 * level.
	 */
	public Level getEffectiveLevel( Logger logger )
	{
		Level rval = null;
		LoggerNode node = loggers.get( logger.getName() );
		while( rval == null && node != null )
		{
			rval = node.getEffectiveLevel();
			node = node.parent;
		}
		return rval;
	}
}
