package com.brarovia.tad.tools.qml.core.internal.model.semantic;

/**
 * Strips pointer, reference, const and QSharedPointer decorations from a declared type.
 * See also class CompDefVersion2TypeConverter.
 */
class CompDefVersion1TypeConverter {

	/**
	 * Returns null for null. Example: "const QSharedPointer<Foo> &" loses "&", then "const", then
	 * is trimmed. The next pass unwraps it to "Foo", and a third pass finds nothing left to strip.
	 */
	public static String resolveDeclTypeAsFQNType(String type) {
		if (type == null) {
			return null;
		}
		// repeat until no more decoration can be removed
		while (true) {
			String orig = type;
			if (type.endsWith("*")) {
				type = type.substring(0, type.length() - "*".length());
			}
			if (type.endsWith("&")) {
				type = type.substring(0, type.length() - "&".length());
			}
			if (type.startsWith("const")) {
				type = type.substring("const".length());
			}
			if (type.endsWith("const")) {
				type = type.substring(0, type.length() - "const".length());
			}
			if (type.startsWith("QSharedPointer<") && type.endsWith(">")) {
				type = type.substring("QSharedPointer<".length(), type.length() - ">".length());
			}
			type = type.trim();
			// Stops only after a pass that changes nothing, so nested decorations are peeled one
			// layer per pass.
			if (orig.equals(type)) {
				break;
			}
		}
		return type;
	}

}
