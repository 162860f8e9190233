/*
 * Models a configuration variable as a name, a string-array value and an operator that either sets
 * ("=") or appends ("+=") that value. The static factories build such an element and attach it to
 * a parent. They choose the parent's else branch when asked and the parent supports one, otherwise
 * the parent's normal children. If the parent is neither kind, the element is returned unattached.
 * Content stays null until setContent is called.
 */
package com.brarovia.tad.tools.qml.core.internal.conf;

public class VariableElement extends AbstractElement< String[] >{
	
	public enum ValueType {
		SET( "=" ), // $NON-NLS-1$
		APPEND( "+=" ); //$NON-NLS-1$
		private final String operator;
		ValueType( String operator ) {
			this.operator = operator;
		}
		public String getOperator() {
			return operator;
		}
	}
	
	private final ValueType valueType;
	private String[] content;
	
	VariableElement( String name, ValueType valueType ) {
		super( Type.VARIABLE, name );
		this.valueType = valueType;
	}

	@Override
	public String[] getContent() {
		return content;
	}

	/**
	 * Calling this with no arguments stores an empty array, which isContentEmpty reports as empty,
	 * just like null.
	 */
	public void setContent( String... content ) {
		this.content = content;
	}
	
	public ValueType getValueType() {
		return valueType;
	}

	@Override
	public void visit( ElementVisitor visitor ) {
		visitor.accept( this );
	}
	
	public static VariableElement createIncludePath( Element< ? > parent, boolean toElseBlock ) {
		return createNamedVariable( parent, "INCLUDEPATH", VariableElement.ValueType.APPEND, toElseBlock ); //$NON-NLS-1$
	}
	
	public static VariableElement createLibs( Element< ? > parent, boolean toElseBlock ) {
		return createNamedVariable( parent, "LIBS", VariableElement.ValueType.APPEND, toElseBlock ); //$NON-NLS-1$
	}
	
	public static VariableElement createNamedVariable( Element< ? > parent, String name, VariableElement.ValueType valueType, boolean toElseBlock ) {
		final VariableElement element = new VariableElement( name , valueType );
		// When toElseBlock is true but the parent has no else branch, control falls through to the
		// ordinary ParentElement check instead of dropping the element.
		if ( toElseBlock && parent instanceof ParentElementWithElse ) {
			final ParentElementWithElse parentElement = ( ParentElementWithElse ) parent;
			parentElement.addToElseBranch( element );
		} else if ( parent instanceof ParentElement ) {
			final ParentElement parentElement = ( ParentElement ) parent;
			parentElement.add( element );
		}
		return element;
	}
	
	@Override
	public boolean isContentEmpty() {
		return content == null || content.length == 0;
	}

}
