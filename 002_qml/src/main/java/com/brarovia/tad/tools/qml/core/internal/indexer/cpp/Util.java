package com.brarovia.tad.tools.qml.core.internal.indexer.cpp;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTNode;

@SuppressWarnings("nls")
public final class Util {

	private final static Pattern COMMENTS_PATTERN_MULTILINE = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
	private final static Pattern COMMENTS_PATTERN_SINGLELINE = Pattern.compile("//.*");

	private Util() {
	}

	/**
	 * Null-safe equality: two nulls are equal, and a null never equals a non-null.
	 */
	public static boolean areEqual(Object o1, Object o2) {
		if (o1 != null) {
			return o1.equals(o2);
		} else if (o2 == null) {
			return true;
		}
		return false;
	}

	public static void dumpAST(IASTNode node) {
		System.out.println("[" + node.getClass().getName() + "]:");
		if (node.getParent() != null) {
			System.out.println("    parent: " + node.getParent().getClass().getName());
		}
		System.out.println("--------------");
		System.out.println(node.getRawSignature());
		System.out.println("--------------");
		for (IASTNode node2 : node.getChildren()) {
			dumpAST(node2);
		}
	}

	public static String trimComments(String code) {
		String ret = COMMENTS_PATTERN_MULTILINE.matcher(code).replaceAll("");
		ret = COMMENTS_PATTERN_SINGLELINE.matcher(ret).replaceAll("");// get rid of all possible single-line comment
		return ret;
	}

	/**
	 * Removes at most one quote from each end. Null is returned unchanged.
	 */
	public static String trimQuotes(String str) {
		if (str != null) {
			if (str.startsWith("\"")) {
				str = str.substring(1);
			}
			if (str.endsWith("\"")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	/**
	 * Reduces a declared type to its bare name. For example, "const QString &" becomes "QString".
	 */
	public static String trimType(String str) {
		str = str.replaceAll("\\s*const\\s*", " ");
		str = str.replaceAll("\\*", "");// get rid of all asterisk (*) symbol
		str = str.replaceAll("&", "");// get rid of all reference (&) symbol
		// get rid of all spaces
		str = str.replaceAll("\\s+", "");
		return str;
	}

	public static String trimVariableName(String str) {
		str = str.replaceAll("\\*", "");// get rid of all asterisk (*) symbol
		str = str.replaceAll("&", "");// get rid of all reference (&) symbol
		return str;
	}

	/**
	 * Splits a parameter declaration into words after removing const, pointer and reference marks
	 * and any default value. For example, "const QString &name = QString()" gives [QString, name].
	 * Spaces around < and > are dropped so that "QList < int >" stays one word. The returned list
	 * is fixed-size.
	 */
	public static List<String> trimParameter(String str) {
		str = str.replaceAll("\\s*const\\s*", " ");
		str = str.replaceAll("\\*", "");// get rid of all asterisk (*) symbol
		str = str.replaceAll("&", "");// get rid of all reference (&) symbol
		str = str.replaceAll("\\s*=.+", "");
		str = str.replaceAll("\\s*<\\s*", "<");
		str = str.replaceAll("\\s*>", ">");
		str = str.trim();
		String[] words = str.split("\\s+");
		return Arrays.asList(words);
	}
}
