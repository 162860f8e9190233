package com.brarovia.tad.tools.qml.core.internal.editor;

import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.TextRange;

/**
 * Snapshot of a text document.
 */
public final class TextSnapshot {
	/**
	 * Empty text constant.
	 */
	public static final TextSnapshot EMPTY = new TextSnapshot("", TextRange.EMPTY);

	private final String text;
	private final TextRange range;

	/**
	 * Constructor.
	 * 
	 * @param text text string, may be {@code null} (treated as empty)
	 * @param range selected range, may be {@code null} (treated as empty)
	 */
	public TextSnapshot(String text, TextRange range) {
		// Null arguments are replaced here, so text and range are never null. hashCode and
		// toString rely on this.
		this.text = text != null ? text : "";
		this.range = range != null ? range : TextRange.EMPTY;
	}

	/**
	 * @return text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return text caret offset.
	 */
	public int getTextCaretOffset() {
		// The caret is taken to be the start offset of the selected range.
		return range.getOffset();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TextSnapshot)) {
			return false;
		}
		final TextSnapshot other = (TextSnapshot)obj;
		return TypeUtil.equals(text, other.text) && TypeUtil.equals(range, other.range);
	}

	@Override
	public int hashCode() {
		int hash = 23;
		hash = hash * 31 + text.hashCode();
		hash = hash * 31 + range.hashCode();
		return hash;
	}

	@Override
	public String toString() {
		// Prints the text length, not the text, e.g. "[TextSnapshot:120,5,0]".
		return new StringBuilder("[TextSnapshot:").append(text.length()).append(",").append(range.getOffset()).append(
				",").append(range.getLength()).append("]").toString();
	}
}
