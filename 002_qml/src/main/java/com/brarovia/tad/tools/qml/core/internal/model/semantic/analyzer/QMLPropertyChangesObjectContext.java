/*
 * Object context for QML objects whose component is PropertyChanges or derives from it, adding the
 * object named by the target binding as a second lookup scope. The constructor resolves the target
 * id once, through the document's id context. resolve consults the object's own members first and
 * the target only when those give nothing. addProposals offers both sets, own members first.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.IASTAssistHandler;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;

import org.eclipse.core.resources.IFile;

final class QMLPropertyChangesObjectContext extends QMLObjectContext {
    private static String PROPERTY_CHANGES_COMPONENT_NAME = "PropertyChanges";
    private static String TARGET_PROPERTY_NAME = "target";
    
    /**
     * Both names are looked up in the model. If either is unknown, or the object has no type name,
     * the result is false. A component derived from PropertyChanges also qualifies.
     */
    static boolean isPropertyChangesComponent( QMLSemantics semantics, ASTQMLObject qmlObj )
    {
        IModelInfo mInfo = semantics.getModelInfo();
        ASTName objectID = qmlObj.getObjectID();
        if (objectID == null)
        {
            return false;
        }
        IComponentInfo cInfo = mInfo.getComponentInfoOrNullForQMLName( objectID.getID() );
        IComponentInfo pccInfo = mInfo.getComponentInfoOrNullForQMLName( PROPERTY_CHANGES_COMPONENT_NAME );
        if (cInfo != null && pccInfo != null && cInfo.isOrIsDerivedFrom( pccInfo ))
        {
            return true;
        }
        return false;
    }

    private final QMLObjectContext targetObjContext;
    
    QMLPropertyChangesObjectContext( SemanticInfo parentInfo, QMLSemantics semantics, ASTQMLObject qmlObj, IFile file )
    {
        super( parentInfo, semantics, qmlObj, file );
        ASTQMLNamedValue nv = qmlObj.getNamedValue( TARGET_PROPERTY_NAME );
        if (nv != null)
        {
            ASTExpression value = nv.getValue();
            // Only a bare id such as target: rect is followed; any other value expression leaves
            // the target context null.
            if (ASTElement.isSimpleName( value ))
            {
                String targetObjId = ((ASTSimpleName)value).getID();
                // The id is looked up in the id context of the QML document containing this
                // object, so an id unknown there also leaves the target context null.
                ASTQMLObject targetObj = semantics.getIDContext( qmlObj.getQML() ).getObjectOrNullByID( targetObjId );
                targetObjContext = targetObj != null ? semantics.getObjectContext( targetObj ) : null;
            }
            else
            {
                targetObjContext = null;
            }
        }
        else
        {
            targetObjContext = null;
        }
    }
    
    @Override
    public SemanticInfo resolve( QMLSemantics semantics, SemanticInfo parentInfo, ASTName name, int maxDistance, boolean includeStatic )
    {
        SemanticInfo result = super.resolve( semantics, parentInfo, name, maxDistance, includeStatic );
        // The target is only a fallback: a name that the PropertyChanges object itself resolves
        // hides a target member of the same name.
        if (result == null && targetObjContext != null)
        {
            return targetObjContext.resolve( semantics, parentInfo, name, maxDistance, includeStatic );
        }
        return result;
    }

    @Override
    public void addProposals( QMLSemantics semantics, IASTAssistHandler handler, SemanticAnalyzer.Filter filter, String[] requestedGPProperties, boolean includeStatic )
    {
        super.addProposals( semantics, handler, filter, requestedGPProperties, includeStatic );
        if (targetObjContext != null)
        {
            targetObjContext.addProposals( semantics, handler, filter, requestedGPProperties, includeStatic );
        }
    }
}
