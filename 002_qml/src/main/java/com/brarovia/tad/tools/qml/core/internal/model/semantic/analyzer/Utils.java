/*
 * String helpers that convert between QML signal handler names and signal or property names.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.util.TypeUtil;

public abstract class Utils {
	private Utils() {
	}

	public static boolean canBeSignalHandler(final String name) {
		// True only for "on" followed by an upper-case letter: "onClicked" passes, while "onclick"
		// and "on" do not.
		if (name != null && name.length() > 2 && name.startsWith("on") && Character.isUpperCase(name.charAt(2))) {
			return true;
		}
		return false;
	}

	public static String getSignalHandlerName(final String signalName) {
		return "on" + TypeUtil.upperFirstCharacter(signalName);
	}

	public static String getSignalName(final String handlerName) {
		if (handlerName != null && handlerName.length() >= 3 && handlerName.startsWith("on")) {
			// Drops "on" and lowercases the next letter, so "onClicked" gives "clicked"; null,
			// fewer than three characters or a missing "on" prefix throws
			// IllegalArgumentException.
			return new StringBuilder().append(Character.toLowerCase(handlerName.charAt(2))).append(handlerName.substring(3)).toString();
		}
		throw new IllegalArgumentException();
	}

	public static String getPropertyID(String handlerName) {
		String propertyID = null;
		if (handlerName.startsWith("on") && handlerName.endsWith("Changed")) {
			// "onWidthChanged" yields "Width" here and "width" after lowercasing; "onChanged"
			// leaves an empty middle and returns null.
			final String n = handlerName.substring(2, handlerName.lastIndexOf("Changed"));
			if (n.length() > 0) {
				if (n.length() > 1) {
					propertyID = new StringBuilder().append(Character.toLowerCase(n.charAt(0)))
							.append(n.substring(1, n.length()))
							.toString();
				} else {
					propertyID = n.toLowerCase();
				}
			}
		}
		return propertyID;
	}
}
