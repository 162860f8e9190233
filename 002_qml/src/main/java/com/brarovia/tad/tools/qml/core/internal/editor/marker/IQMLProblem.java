package com.brarovia.tad.tools.qml.core.internal.editor.marker;

/**
 * Generic QML Problem interface.
 */
public interface IQMLProblem {

	/**
	 * Unknown problem
	 */
	int UNKNOWN_PROBLEM = 0;

	/**
	 * Unknown Component
	 */
	int UNKNOWN_COMPONENT = 1;

	/**
	 * Unknown QML property
	 */
	int UNKNOWN_PROPERTY = 2;

	/**
	 * Unknown QML symbol
	 */
	int UNKNOWN_SYMBOL = 3;

	/**
	 * Invalid property
	 */
	int INVALID_PROPERTY = 4;

	/**
	 * Invalid property type in a QML scope
	 */
	int INVALID_PROPERTY_TYPE = 5;

	/**
	 * Unknown import library
	 */
	int UNKNOWN_IMPORT_LIBARY = 6;

	/**
	 * Property cannot be written
	 */
	int CANNOT_WRITE = 7;

	/**
	 * Type error
	 */
	int TYPE_ERROR = 8;
	
	/**
	 * Unknown scheme
	 */
	int UNKNOWN_SCHEME = 9;
	
	/**
	 * Unknown member
	 */
	int UNKNOWN_MEMBER = 10;
	
	/**
	 * Accessibility is missing
	 */
	int ACCESIBILITY_MISSING = 11;
	
	/**
	 * Unknown pragma
	 */
	int UNKNOWN_PRAGMA = 12;
	
	/**
	 * Pragma is missing
	 */
	int MISSING_PRAGMA = 13;
	
	
	/**
	 * Pragma is dupicated
	 */
	int DUPLICATED_PRAGMA = 14;
	
	/**
	 * Invalid import namespace
	 */
	int INVALID_IMPORT_NAMESPACE = 15;

	/**
	 * Gets the marker severity ({@link IMarker#SEVERITY_ERROR}, {@link IMarker#SEVERITY_WARNING},
	 * or {@link IMarker#SEVERITY_INFO}).
	 * 
	 * @return the marker severity
	 */
	int getSeverity();

	/**
	 * Gets importance of this problem. Value is greater than zero. Higher value denotes higher
	 * importance of this problem.
	 * 
	 * @return severity of this problem.
	 */
	int getPriority();

	/**
	 * Returns translatable problem description.
	 * 
	 * @return problem description
	 */
	String getMessage();

	/**
	 * Gets source line number where problem occurs or 0 if line number is unknown.
	 * 
	 * @return line number
	 */
	int getLineNumber();

	/**
	 * Returns start character position of this problem in the QML source document.
	 * 
	 * @return start character position
	 */
	int getStartPos();

	/**
	 * Returns end character position of this problem in the QML source document.
	 * 
	 * @return end character position
	 */
	int getEndPos();

	/**
	 * Returns QML document location of this problem.
	 * 
	 * @return QML document location.
	 */
	String getLocation();

	/**
	 * Returns {@code true} if this problem is an error.
	 * 
	 * @return {@code true} if {@link #getSeverity()} returns {@link IMarker#SEVERITY_ERROR},
	 * {@code false} otherwise.
	 */
	boolean isError();

	/**
	 * Returns {@code true} if this problem is a warning.
	 * 
	 * @return {@code true} if {@link #getSeverity()} returns {@link IMarker#SEVERITY_WARNING},
	 * {@code false} otherwise.
	 */
	boolean isWarning();

	/**
	 * Returns element text value.
	 * 
	 * @return element text value
	 */
	String getElement();

	/**
	 * Gets integer identifier for this problem.
	 * 
	 * @return the problem ID
	 */
	int getProblemId();
}
