package com.renratro.android.obfuscated;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.Logger;

import java.util.Hashtable;

public class LoggerNode {

	public String name;
	public Level level;
	public LoggerNode parent;
	public Logger logger;
	public Hashtable<String, LoggerNode> children;

	/**
	 * Instantiates a new {@link Logger} tree node.
	 * 
	 * @param name
	 *            Name of this node.
	 */
	public LoggerNode(String name) {
		children = new Hashtable<String, LoggerNode>(17);
		this.name = name;
	}

	public LoggerNode(String name, Logger logger) {
		children = new Hashtable<String, LoggerNode>(17);
		this.name = name;
		this.logger = logger;
	}

	/**
	 * Sets the parent node for this node.
	 * 
	 * @param parent
	 *            Parent node.
	 */
	public void setParent(LoggerNode parent) {
		this.parent = parent;
	}

	/**
	 * @param node
	 *            Immediate child for this node.
	 */
	public void addChild(LoggerNode node) {
		// A child with the same name replaces the previous one. The child's parent is not set
		// here, and a null name throws, because Hashtable rejects null keys.
		children.put(node.name, node);
	}

	/**
	 * @param name
	 *            Name of the child node to be fetched.
	 * @return Child node with the corresponding name or null if it does not
	 *         exist.
	 */
	public LoggerNode getChild(String name) {
		return children.get(name);
	}

	/**
	 * An attached logger's level overrides this node's own level. The parent is not consulted, and
	 * the result may be null.
	 */
	public Level getEffectiveLevel() {
		Level current = level;
		if (logger != null) current = logger.getLevel();
		return current;
	}

}
