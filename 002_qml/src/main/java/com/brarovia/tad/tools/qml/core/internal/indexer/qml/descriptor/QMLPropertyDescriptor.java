package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLListType;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPropertyType;

import org.eclipse.core.resources.IFile;

/**
 * The Class QMLPropertyDescriptor.
 */
public final class QMLPropertyDescriptor extends QMLDescriptor {

	/** type. */
	private String type = null;
	/** referencedPropName. */
	private String referencedPropName = null;
	/** isDefault. */
	private boolean isDefault;
	/** The referencedType. */
	private String referencedType = null;
	
	/** alias. */
	private final static String ALIAS = "alias";
	/** variant. */
	private final static String VARIANT = "variant";
	/** value. */
	private String value;


	/**
	 * @param file
	 *            the file
	 * @param prop
	 *            AST element for this property
	 * @param docDesc
	 *            the parse doc desc
	 * @param resolver
	 *            resolver utility
	 */
	QMLPropertyDescriptor(final IFile file, final ASTQMLProperty prop, 
            final IDisplayDesc docDesc, final AliasResolver resolver) {		
		super(file, Util.getPropertyName(prop), docDesc);		
		// A null update status makes updateType skip change reporting during construction.
		updateType(resolver, prop, null);
		isDefault = prop.isDefault();
		this.offset = prop.getPropertyName().getStartCharIndex();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLDescriptor#
	 * equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof QMLPropertyDescriptor)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final QMLPropertyDescriptor pd = (QMLPropertyDescriptor) obj;
		// Here referencedType is not compared, unlike in updateType.
		if (!((this.isDefault == pd.isDefault) && TypeUtil.equals(this.type, pd.type)
		        && TypeUtil.equals(this.value, pd.value)
		        && TypeUtil.equals(this.referencedPropName, pd.referencedPropName))) {
			return false;
		}
		return true;
	}

	/**
	 * Returns whether this property is declared as the default property.
	 */
	public boolean isDefault() {
		return this.isDefault;
	}

	/**
	 * Gets the property type.
	 * 
	 * @return the property type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Gets the property referencedPropName.
	 * 
	 * @return The base property. e.g a property on the aliased component, or Null
	 *         if it is not an alias.
	 */
	public String getReferencedProperty() {
		return this.referencedPropName;
	}

	/**
	 * Gets the property referenced Type.
	 * 
	 * @return Type Id of the component referenced by an alias or Null if it is not
	 *         an alias.
	 */
	public String getReferencedType() {
		return this.referencedType;
	}

	/**
	 * Gets the value of this property
	 */
	String getValue() {
		return value;
	}

	/**
	 * @param resolver aliases resolver
     * @param prop the QML property
	 * @param updateStatus
	 *            status
	 */
	void updateType(final AliasResolver resolver, final ASTQMLProperty prop,
	        final IndexedFile.UpdateStatus updateStatus) {
        final ASTExpression expValue;
        if ((expValue = prop.getPropertyValue()) != null) {
			value = ASTElement.getText(expValue);
		} else {
			value = null;
        }
		final ASTQMLPropertyType typeElem = prop.getPropertyType();

		// These are the values before re-resolution, compared at the end to decide whether an
		// update is reported.
		final String oldType = type;
		final String oldReferencedPropName = referencedPropName;
		final String oldReferencedType = referencedType;

		ASTName nameElem;
		// With no type name, type keeps its previous value.
		if ((nameElem = ASTQMLPropertyType.getTypeName(typeElem)) != null) {
			type = nameElem.getID();
			if(typeElem instanceof ASTQMLListType) {
				// A list property stores the element type wrapped by ASTQMLListType.toString, not
				// the bare name.
				type = ASTQMLListType.toString(type);
			}
		}

		//Generate Alias Type based on Object or Aliased component Property
		if (ALIAS.equals(type)) {
			// Alias results are cleared first, so an alias that no longer resolves cannot keep
			// stale values.
			type = null;
			referencedPropName = null;
			referencedType = null;

			if (value != null) {
			    // The dot is escaped because split takes a regex. For example, "button.text" gives
			    // ["button", "text"], and the object with id button is then searched for property
			    // text.
			    final String alias[] = value.split("\\.");
				if (alias.length > 0) {
				    final ASTQMLObject qmlObj = resolver.getQMLObjectByIdOrNull(alias[0]);
					if (qmlObj != null) {
					    final ASTName elemID = qmlObj.getObjectID();

						// Generate Type from Aliased component
						if (alias.length == 1) {
							// To identify InlineObject
							if (qmlObj.hasCustomMembers()) {
								if (qmlObj.getParent() instanceof ASTQML) {
									// An object with custom members that sits directly under the
									// ASTQML root is marked "<self>".
									referencedType = "<self>";
									type = referencedType;
								} else {
									referencedType = resolver.getAliasedAnonymousComponentID(alias[0]);
									type = referencedType;
								}
							} else if (elemID != null) {
								type = elemID.getID();
							}
						} else if (alias.length == 2) {
							// Generate property type from Aliased component's attribute
						    final ASTQMLProperty elemProp = qmlObj.getPropertyByNameOrNull(alias[1]);
							if (elemProp != null) {
							    final ASTQMLPropertyType elemType = elemProp.getPropertyType();
								if (elemType != null) {
									type = elemType.getAsString();
								}
							} else if (elemID != null) {
								type = elemID.getID();
								referencedPropName = alias[1];
							}
						} else if (alias.length == 3) {
							// Use the aliased component as type and keep the dotted member path
							// as the referenced property
								type = elemID.getID();
								referencedPropName = "";
								// The members after the id are joined back with dots. For example,
								// "a.b.c" gives referencedPropName "b.c".
								for (int i = 1; i < alias.length; i++) {
									if (i != 1) {
										referencedPropName += ".";
									}
									referencedPropName += alias[i];
								}
						}
					}
				}
			}

			// Any alias that resolved no type falls back to variant, so an alias property never
			// ends with a null type.
			if (type == null) {
			    QMLLogger.warning("Cannot resolve alias: " + value); //$NON-NLS-1$
				type = VARIANT;
			}
		}

		// Only type, referencedPropName and referencedType are compared. A change in value alone
		// does not flag an update.
		if (updateStatus != null) {
			if (!(TypeUtil.equals(oldType, type)
			        && TypeUtil.equals(oldReferencedPropName, referencedPropName) && TypeUtil
			        .equals(oldReferencedType, referencedType))) {
				updateStatus.setUpdateIsNeeded();
			}
		}
	}

	/**
	 * @param prop
	 *            AST element for the property
	 * @param resolver aliases resolver
	 * @param updateStatus
	 *            status
	 */
	void update(final ASTQMLProperty prop, final AliasResolver resolver,
	        final IndexedFile.UpdateStatus updateStatus) {
		// The comment is refreshed before the name, default flag and type, each of which may flag
		// the update status on its own.
		updateComment(prop, updateStatus);
		final String name = Util.getPropertyName(prop);
		if (!TypeUtil.equals(this.name, name)) {
			updateStatus.setUpdateIsNeeded();
			this.name = name;
		}
		final boolean newIsDefault = prop.isDefault();
		if (isDefault != newIsDefault) {
			updateStatus.setUpdateIsNeeded();
			this.isDefault = newIsDefault;
		}
		updateType(resolver, prop, updateStatus);
		// The offset is refreshed without flagging, so a property that only moved in the file is
		// not reported as changed.
		this.offset = prop.getPropertyName().getStartCharIndex();
	}

	/**
	 * Returns the name of the change signal emitted by this property
	 */
	public String getSignalName() {
		// For example, a property named width gives "widthChanged".
		return this.name + "Changed";
	}

	/**
	 * The resolver looks up objects by QML id while an alias value is resolved.
	 */
	interface AliasResolver {
		/**
		 * @param id
		 *            id
		 * @return a QMLObject descriptor from the given id, or null
		 */
		ASTQMLObject getQMLObjectByIdOrNull(String id);

		/**
		 * @param alias name
		 * @return full alias id
		 */
		String getAliasedAnonymousComponentID(String alias);
	}
}
