/*
 * Loads a qmltypes-style file as text and parses it with the QML parser. Syntax errors are logged
 * as one warning, and the resulting tree is walked with each named object forwarded to the
 * QtModelBuilder according to its object name. Dispatch is done in the visitor's leave hook, so
 * the builder receives objects in the order the visitor leaves them. Component and ContextObject
 * entries also get the file path without its UID prefix, and Component entries get the merge flag.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtModelBuilder;
import com.brarovia.tad.tools.qml.parser.QMLParserUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;
import com.brarovia.tad.tools.qml.parser.ast.StringBuilderParserContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class QMLTypesParser {

	private QMLTypesParser() {}
	
	private static final String MODULE = "Module"; //$NON-NLS-1$
	private static final String COMPONENT = "Component"; //$NON-NLS-1$
	private static final String CONTEXT_OBJECT = "ContextObject"; //$NON-NLS-1$
	private static final String PROPERTY = "Property"; //$NON-NLS-1$
	private static final String SIGNAL = "Signal"; //$NON-NLS-1$
	private static final String METHOD = "Method"; //$NON-NLS-1$
	/**
	 * These are declared as Object but hold strings, so the equals checks against names still
	 * match.
	 */
	protected static final Object PARAMETER = "Parameter"; //$NON-NLS-1$
	protected static final Object ENUM = "Enum"; //$NON-NLS-1$
	
    public static void parse(final QtModelBuilder builder, final VFile file, final boolean componentCanBeMerged) throws IOException {
    	final StringBuilder text = QMLParserUtil.loadAsString(file.open());
    	// An unreadable file produces only a warning, and the builder is not called.
    	if(text == null) {
    		QtModelBuilder.warning("The " + file + " not found."); //$NON-NLS-1$ //$NON-NLS-2$
    		return;
    	}
    	QtModelBuilder.note("Parsing " + file); //$NON-NLS-1$
    	final List<ASTParserError> errors = new ArrayList<ASTParserError>();
    	// Errors do not stop processing: they are reported, and the tree that was parsed is still
    	// visited.
    	final ASTQML qmlTypes = QMLParserUtil.parse(errors, new StringBuilderParserContext(text));
    	if(!errors.isEmpty()) {
    		StringBuilder sb = new StringBuilder();
    		sb.append("Error(s) found in ").append(file).append(":"); //$NON-NLS-1$ //$NON-NLS-2$
    		for(ASTParserError err : errors) {
    			// The error's start offset is converted into the two coordinates printed in
    			// brackets.
    			int coords[] = qmlTypes.getCoordinates(err.getStartOffset(), null);
    			sb.append("\n\t").append(err.getMessage()).append(" at ["); //$NON-NLS-1$ //$NON-NLS-2$
    			sb.append(coords[0]).append(",").append(coords[1]).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    		}
    		QtModelBuilder.warning(sb.toString());
    	}
    	final String filePath = QtModelBuilder.stripUIDPrefix(file.getPath());
		qmlTypes.accept(new ASTVisitor.Adapter() {
			@Override
			public ASTVisitor.State leave(ASTQMLObject qmlObj) {
				final ASTName astName = qmlObj.getObjectID();
				// Objects without an object name are passed over and the walk continues.
				if(astName != null) {
					String name = astName.getID();
					if(QMLTypesParser.PROPERTY.equals(name)) {
						builder.addProperty(qmlObj);
					}else if(PARAMETER.equals(name)) {
						builder.addParameter(qmlObj);
					}else if(METHOD.equals(name)) {
						builder.addMethod(qmlObj);
					}else if(SIGNAL.equals(name)) {
						builder.addSignal(qmlObj);
					}else if(COMPONENT.equals(name)) {
						builder.addComponent(qmlObj, filePath, componentCanBeMerged);
					}else if(ENUM.equals(name)) {
						builder.addEnum(qmlObj);
					}else if(QMLTypesParser.CONTEXT_OBJECT.equals(name)) {
						builder.addContextObject(qmlObj, filePath);
					}else if(MODULE.equals(name)) {
						builder.addModule(qmlObj);						
					}else {
						QMLLogger.warning("Unknown symbol " + name + " found in " + file); //$NON-NLS-1$ //$NON-NLS-2$
						// Unknown names are logged and return SKIP instead of CONTINUE.
						return ASTVisitor.State.SKIP;
					}
				}
				return ASTVisitor.State.CONTINUE;
			}
		});
    }
}
