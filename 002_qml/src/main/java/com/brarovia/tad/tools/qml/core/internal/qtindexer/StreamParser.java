/*
 * Scans characters from a Reader with a 256-slot pushback stack, so callers can look ahead and
 * return characters. Matchers decide which characters a token may contain. Most methods return the
 * parser so calls chain, and close closes the underlying Reader.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import java.io.IOException;
import java.io.Reader;

public class StreamParser {
	
	private final Reader chars;
	/**
	 * The pushback store is a LIFO stack: read pops the most recently unwound character first.
	 */
	private int pushBackBuffer[];
	private int pushBackBufferIndex;

	public String identifier(boolean allowDots) throws IOException{
		return get(allowDots ? IDENTIFIER_WITH_DOTS : IDENTIFIER);
	}
	
	public static interface CharMatcher{
		boolean acceptsChar(int ch, int pos);
	}
	
	/**
	 * Accepts dotted names such as "QtQuick.Controls", with the first character restricted to an
	 * identifier start.
	 */
	public static final CharMatcher IDENTIFIER_WITH_DOTS = new CharMatcher() {
		@Override
		public boolean acceptsChar(int ch, int pos) {
			if(pos == 0){
				return Character.isJavaIdentifierStart(ch);
			}
			return ch == '.' || Character.isJavaIdentifierPart(ch);
		}
	};
	
	public StreamParser(Reader chars) {
		this.chars = chars;
		this.pushBackBuffer = new int[256];
		this.pushBackBufferIndex = 0;
	}
	
	public StreamParser skipWhites() throws IOException {
		return skipWhites(false);
	}
	
	public StreamParser skip(char sep) throws IOException {
		int ch;
		while((ch = read()) != -1){
			if(ch == sep){
				break;
			}
		}
		return this;
	}
	
	public StreamParser skipWhites(boolean skipComments) throws IOException {
		char inComment = 0;
		int ch;
		while((ch = read()) != -1){
			if(skipComments){
				if(inComment != 0) {
					if(inComment == '/'){
						// a line comment ends at the end of the line
						if(ch == '\n') inComment = 0;
					}else{
						if(ch == '*'){
							int ch1 = read();
							if(ch1 == '/'){
								inComment = 0;
								continue;
							}else{
								unwind(ch1);
							}
						}
					}
					continue;
				}
				if(ch == '/'){
					int ch1 = read();
					if(ch1 == '/' || ch1 == '*'){
						inComment = (char)ch1;
					}else{
						unwind(ch1);
					}
				}
				// A '/' that opened a comment does not stop the scan, because inComment is already
				// set.
				if(ch > ' ' && inComment == 0) break;
			}else{
				if(ch > ' ') break;
			}
		}
		unwind(ch);
		return this;
	}	
	
	/**
	 * On a mismatch, the mismatched character and then the matched ones are pushed back in reverse
	 * so the stream reads as before. For example, check("module") on "modx" unwinds x, d, o, m,
	 * and the next reads return m, o, d, x.
	 */
	public boolean check(String text) throws IOException{
		if(text != null){
			int len = text.length();
			for (int i = 0; i < len; i++) {
				int ch = read();
				if(text.charAt(i) != ch){
					unwind(ch);
					for(int j=i-1;j>=0;j--){
						unwind(text.charAt(j));
					}
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public static final CharMatcher IDENTIFIER = new CharMatcher() {
		@Override
		public boolean acceptsChar(int ch, int pos) {
			if(pos == 0){
				return Character.isJavaIdentifierStart(ch);
			}
			return Character.isJavaIdentifierPart(ch);
		}
	};
	
	public static final CharMatcher PATH = new CharMatcher() {
		@Override
		public boolean acceptsChar(int ch, int pos) {
			// Spaces are accepted, so a path may contain blanks and runs on until a character such
			// as a newline or tab.
			return Character.isLetterOrDigit(ch) || ch == ' ' || ch == '\\' || ch == '/' || ch == '.';
		}
	};
	
	public static final CharMatcher VERSION = new CharMatcher() {
		@Override
		public boolean acceptsChar(int ch, int pos) {
			if(Character.isDigit(ch)) return true;
			// A dot is accepted only after the first character, so "1.0" matches but a leading "."
			// gives null.
			if(ch == '.' && pos > 0) return true;
			return false;
		}
	};	
	
	public String get(CharMatcher matcher) throws IOException{
		StringBuilder sb = new StringBuilder();
		int ch;
		while((ch = read()) != -1){
			if(matcher.acceptsChar(ch, sb.length())){
				sb.append((char)ch);
			}else{
				unwind(ch);
				break;
			}
		}		
		// The character that stopped the match stays unread, and an empty match returns null.
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	/**
	 * Reads text quoted with ' or " and returns it without the quotes, with no escape handling. An
	 * unquoted start is pushed back, and an unterminated quote consumes the rest of the stream;
	 * both return null.
	 */
	public String text() throws IOException{
		StringBuilder sb = new StringBuilder();
		int sep = read();
		if(sep == '\'' || sep == '"'){
			int ch;
			while((ch = read()) != -1){
				if(ch == sep){
					return sb.toString();
				}else{
					sb.append((char)ch);
				}
			}
		}else{
			unwind(sep);
		}
		return null;
	}
	
	
	
	private int read() throws IOException{
		if(pushBackBufferIndex == 0) return chars.read();
		return pushBackBuffer[--pushBackBufferIndex];		
	}
	
	private void unwind(int ch){
		// More than 256 pending characters cause an IllegalStateException.
		if(pushBackBufferIndex < pushBackBuffer.length){
			pushBackBuffer[pushBackBufferIndex++] = ch;
		}else{
			throw new IllegalStateException("Small buffer");
		}
	}

	public void close() throws IOException {
		chars.close();
	}
	
}
