/*
 * Wraps a PrintStream with chainable print calls and an indentation prefix that grows by four
 * spaces per level.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import java.io.PrintStream;

public class StreamDumper {
	
	private final PrintStream out;
	private final StringBuilder indent = new StringBuilder();

	public StreamDumper(PrintStream out) {
		this.out = out;
	}

	public StreamDumper indent() {
		out.print(this.indent);
		return this;
	}
	
	public StreamDumper print(String str) {
		out.print(str);
		return this;
	}
	
	public StreamDumper print(int intNumber) {
		out.print(intNumber);
		return this;
	}
	
	/**
	 * Only println writes the indentation prefix, so a line built with print calls must begin with
	 * indent() to be indented.
	 */
	public StreamDumper println(String str) {
		this.indent();
		this.out.println(str);
		return this;
	}

	public StreamDumper increaseIndentation() {
		this.indent.append("    "); //$NON-NLS-1$
		return this;
	}
	
	public StreamDumper decreaseIndentation() {
		// The level never drops below zero: a decrease at no indentation leaves it unchanged.
		if(this.indent.length() >= 4) {
			this.indent.setLength(this.indent.length() - 4);
		}
		return this;
	}	
	
	public void flush() {
		this.out.flush();
	}
	
	public String nonNull(Object obj, String def) {
		// A null value is rendered with its fallback text, so null with "x" gives "null(x)".
		return obj != null ? obj.toString() : new StringBuilder("null(").append(def).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
