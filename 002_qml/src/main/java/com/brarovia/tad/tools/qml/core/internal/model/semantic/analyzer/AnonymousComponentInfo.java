/*
 * Builds the component info for a QML object defined inline by collecting its declared properties,
 * signals and functions from parser AST nodes. Each create method throws once isCompleted is set,
 * allocates the inherited list it appends to on first use, and wraps the AST node in an inner
 * class that reports this component as its owner. A declared property also adds a matching
 * parameterless "<name>Changed" signal. A function that QMLSemantics already knows reuses that
 * invokable; otherwise it gets a CustomInvokable, whose body may produce a JS component for fields
 * assigned through this. The static buildParams helpers turn AST parameter lists into the
 * parameter strings.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.AbstractCustomPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFieldDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.info.JSComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.AbstractAnonymousComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractInvokableInfo;
import com.brarovia.tad.tools.qml.core.internal.model.AbstractSignalInfo;
import com.brarovia.tad.tools.qml.core.internal.model.ICustomInvokableInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IAtomLocation;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTAssignment;
import com.brarovia.tad.tools.qml.parser.ast.ASTBlock;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpressionStatement;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTParameter;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPropertyType;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTStatement;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.brarovia.tad.tools.qml.parser.ast.IASTGenFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.internal.core.ResolvedSourceField;

final class AnonymousComponentInfo extends AbstractAnonymousComponentInfo {
    
    /**
     * superComponent must be non-null, which the assert checks. A display descriptor is set here
     * only when the object has a non-empty resolved block comment; it uses the object's ID as the
     * display name and the comment as the long description.
     */
    AnonymousComponentInfo(String compID, ASTQMLObject qmlObj, IBaseComponentInfo superComponent) {
        super(compID);
        assert superComponent != null;
        this.superComponent = superComponent;
        

        // add in display descriptor
        String comment = ASTUtils.getResolvedBlockCommentForElement(qmlObj);
        if (!comment.isEmpty()) {
            this.displayDesc = new DisplayDesc(qmlObj.getObjectID().getID(),"",comment);
        }
    }

    /**
     * Produces one string per parameter, "type name" when a type is present and just "name"
     * otherwise; a parameter without a name yields "" even if it has a type. For example,
     * parameters (int x) and (y) give ["int x", "y"]. A null parameter list gives an empty list.
     */
    protected static List<String> buildParams(ASTQMLSignal qmlSignal) {
        ASTList<ASTParameter> paramList = qmlSignal.getParameters();
        String[] params = new String[paramList != null ? paramList.size() : 0];

        for (int i = 0; i < params.length; i++) {
            ASTParameter par = paramList.get(i);

            ASTSimpleName pName = par.getParamName();
            ASTSimpleName pType = par.getParamType();

            String typeName = pType != null ? pType.getID()+" " : "";

            params[i] = pName != null ? (typeName + pName.getID()) : "";
        }

        return TypeUtil.immutableList(params);
    }

    /**
     * JavaScript functions carry no parameter types, so only the names are collected; a null list
     * gives an empty list.
     */
    protected static List<String> buildParams(IASTGenFunction genFunction) {
        ASTList<ASTSimpleName> paramList = genFunction.getParameterList();
        String[] params = new String[paramList != null ? paramList.size() : 0];
        for (int idx = 0; idx < params.length; idx++) {
            params[idx] = paramList.get(idx).getID();
        }

        return TypeUtil.immutableList(params);
    }

    /**
     * Nodes without a type or a name are skipped silently. Each accepted property adds one
     * CustomProperty and one change signal and increments both custom counters. For example,
     * property count adds the signal countChanged with no parameters and no display descriptor.
     */
    void createProperty(IFile file, QMLSemantics semantics, ASTQMLProperty qmlProp) {
        if (this.isCompleted) {
            throw QMLLogger.error("Anonymous component info is already finalized");
        }
        
        if (qmlProp == null || qmlProp.getPropertyType() == null
                || qmlProp.getPropertyName() == null) {
            return;
        }

        if (this.properties == null) {
            this.properties = new ArrayList<IPropertyInfo>(4);
        }
        
        // The display descriptor uses the property name as the display name, an empty short
        // description and the block comment as the long description.
        CustomProperty cProp = new CustomProperty(file, semantics,qmlProp,new DisplayDesc(qmlProp.getPropertyName().getID(),"",ASTUtils.getResolvedBlockCommentForElement(qmlProp)));
        this.properties.add(cProp);
        this.customPropNum++;

        if (this.signals == null) {
            this.signals = new ArrayList<ISignalInfo>(4);
        }
        
        ASTName sigElem = qmlProp.getPropertyName();
        // The change-notification signal is named by appending "Changed" to the property name.
        String signalID = sigElem.getID() + "Changed";
        ISignalInfo sInfo = new CustomSignal(sigElem, signalID, /*parameters*/Collections.<String>emptyList(),null);
        this.signals.add(sInfo);
        this.customSignalNum++;
        
        
    }

    void createSignal(QMLSemantics semantics, ASTQMLSignal qmlSignal) {
        if (this.isCompleted) {
            throw QMLLogger.error("Anonymous component info is already finalized");
        }

        // Signals without a name are skipped without allocating the list or changing the counter.
        if (qmlSignal == null || qmlSignal.getName() == null) {
            return;
        }

        if (this.signals == null) {
            this.signals = new ArrayList<ISignalInfo>(4);
        }
        
        ASTName sigNameElem = qmlSignal.getName();
        String sigID = sigNameElem.getID();
        CustomSignal cSig = new CustomSignal(sigNameElem, sigID, buildParams(qmlSignal),new DisplayDesc(sigID,"",ASTUtils.getResolvedBlockCommentForElement(qmlSignal)));
        // Parameter types are resolved at creation time against the semantics passed in.
        cSig.resolveParameterTypes(semantics);
        this.signals.add(cSig);
        this.customSignalNum++;
    }

    /**
     * Returns the invokable it recorded, or null for a function without a name, in which case
     * nothing is added. When semantics already maps the function to an invokable, that same object
     * is recorded rather than a new CustomInvokable.
     */
    IInvokableInfo createInvokable(QMLSemantics semantics, IASTGenFunction genFunction) {
        if (this.isCompleted) {
            throw QMLLogger.error("Anonymous component info is already finalized");
        }

        if (genFunction == null || genFunction.getName() == null) {
            return null;
        }

        if (this.invokables == null) {
            this.invokables = new ArrayList<IInvokableInfo>(4);
        }

        IInvokableInfo invInfo = null;
        // Relies on every IASTGenFunction here being an ASTElement; any other implementation
        // throws ClassCastException.
        ASTElement astElFunction = (ASTElement)genFunction;
        invInfo = semantics.getInvokableInfo(astElFunction);
        if (invInfo == null) {
            invInfo = new CustomInvokable(genFunction, buildParams(genFunction),new DisplayDesc(genFunction.getName().getID(),"",ASTUtils.getResolvedBlockCommentForElement(astElFunction)),semantics);            
        }
        this.invokables.add(invInfo);
        
        return invInfo;
    }
    
    /**
     * Appends a prebuilt invokable and allocates the list on first use; unlike the create methods,
     * it does not consult isCompleted or change any counter.
     */
    void addInvokable(IInvokableInfo invInfo) {
        if (this.invokables == null) {
            this.invokables = new ArrayList<IInvokableInfo>(4);
        }

        this.invokables.add(invInfo);
    }

    
    /**
     * A property info that is its own display descriptor. The display name is the property name,
     * and the short and long descriptions delegate to the descriptor passed in. It always reports
     * readable, writable, not grouped and not final.
     */
    private final class CustomProperty extends AbstractCustomPropertyInfo implements IPropertyInfo,IDisplayDesc {
        private final String                propName;
        private final IFile file;
        private final int offset;
        private final IDisplayDesc propertyDisplayDesc;
        
        private final ITypeInfo typeInfo;

        CustomProperty(IFile file,QMLSemantics semantics,ASTQMLProperty qmlProp,IDisplayDesc displayDec) {
            ASTName astPropName = qmlProp.getPropertyName();
            this.propName = astPropName.getID();
            ASTQMLPropertyType typeElem = qmlProp.getPropertyType();
            if (typeElem != null) {
                String typeID = ASTQMLPropertyType.getTypeDeclaration(typeElem);
                // The declared type is looked up in the QML domain against the current model info;
                // createProperty filters out missing types, so a null typeInfo arises only when
                // this is constructed from elsewhere.
                this.typeInfo = semantics.getTypeRepository().getType(
                        ITypeInfo.Domain.QML, typeID, semantics.getModelInfo());
            } else {
                this.typeInfo = null;
            }
            this.file = file;
            // The start of the name, combined with propName's length, makes the declaration link
            // cover exactly the property name.
            this.offset = astPropName.getStartCharIndex();
            
            this.propertyDisplayDesc = displayDec;
        }

        @Override
        public Kind getKind() {
            return IAtomInfo.Kind.PROPERTY_INFO;
        }
        @Override
        public String getPropertyID() {
            return propName;
        }
        @Override
        public IDisplayDesc getDisplayDesc() {
            return this;
        }
        @Override
        public String getDeprecatedDescription() {
            return null;
        }
        @Override
        public String getQMLName() {
            return this.propName;
        }

        @Override
        public boolean isGroupedProperty() {
            return false;
        }

        @Override
        public IPropertyInfo getGroupedPropertyInfo() {
            return null;
        }

        @Override
        public IBaseComponentInfo getDeclaringComponent() {
            return AnonymousComponentInfo.this;
        }

        @Override
        public ITypeInfo getTypeInfo() {
            return this.typeInfo;
        }

        @Override
        public boolean isReadable() {
            return true;
        }

        @Override
        public Writable isWritable() {
            return Writable.YES;
        }
        
        @Override
        public String getDisplayName() {
            return propName;
        }

        @Override
        public String getShortDesc() {
            return propertyDisplayDesc.getShortDesc();
        }

        @Override
        public String getLongDesc() {
            return propertyDisplayDesc.getLongDesc();
        }

        @Override
        public boolean isFinal() {
            return false;
        }

        @Override
        public ILink getDeclaration() {
            // A new link is created on every call.
            return new QMLElementLink(this.file, this.offset, this.propName.length());
        }

        @Override
        public IAtomLocation getLocation() {
            return IAtomLocation.NOT_IMPLEMENTED;
        }
    }

    private final class CustomSignal extends AbstractSignalInfo {
        CustomSignal(ASTName signalElem, String signalID, List<String> params,IDisplayDesc displayDesc) {
            // A void signal whose handler name comes from Utils.getSignalHandlerName(signalID),
            // with the signal ID also passed as its QML name.
            super(
                    signalID,
                    displayDesc,
                    null,
                    Utils.getSignalHandlerName(signalID),
                    signalID,
                    createTypedQMLParameterList(params),
                    ITypeInfoRepository.CPP_VOID,
                    null);
            setComponentInfo(AnonymousComponentInfo.this);
            
            // The link has no file, so it carries only the name's offset and a length of stop
            // index minus start index.
            this.location = new QMLElementLink(null, signalElem.getStartCharIndex(), signalElem.getStopCharIndex() - signalElem.getStartCharIndex());
        }
    }

    private final class CustomInvokable extends AbstractInvokableInfo implements ICustomInvokableInfo {
        CustomInvokable(IASTGenFunction genFunction, List<String> params, IDisplayDesc displayDec,QMLSemantics semantics) {
            // The function name serves as both ID and QML name; the return type starts as
            // QML_UNKNOWN and can later be replaced through setReturnTypeInfo.
            super(genFunction.getName().getID(), genFunction.getName().getID(), displayDec,
                    null, createTypedQMLParameterList(params), false, ITypeInfoRepository.QML_UNKNOWN
                    );
            setComponentInfo(AnonymousComponentInfo.this);
            
            ASTSimpleName name = genFunction.getName();
            IFile file = semantics.getFile();
            location = new QMLElementLink(file, name.getStartCharIndex(), name.getStopCharIndex() - name.getStartCharIndex());
            
            ASTBlock blk = genFunction.getBody();
            if (blk != null) {
                // Without a file, the location is already set but the body is not scanned and
                // baseComp is left unset.
                if (file == null) {
                    return;
                }
                // collect "this.<field> = ..." assignments as fields of the function object
                List<JSFieldDescriptor> flds = new ArrayList<JSFieldDescriptor>();
                for (ASTStatement stmt : blk.getStatements()) {
                    if (stmt instanceof ASTExpressionStatement && ((ASTExpressionStatement)stmt).getExpression() instanceof ASTAssignment) {
                        ASTExpression lhs = ((ASTAssignment)((ASTExpressionStatement)stmt).getExpression()).getLeftHandSide();
                        if (lhs instanceof ASTQualifiedName) {
                            // Only two-part names that begin with "this" count. For a function f,
                            // "this.count = 0" yields a field named count with the qualified name
                            // "f.count", while "this.a.b = 1" and "obj.count = 1" are ignored.
                            // Only top-level statements of the body are examined.
                            if (((ASTQualifiedName)lhs).getPartNum() == 2 && ((ASTQualifiedName)lhs).getPartAsString(0).equals("this")) {
                                String fieldName = ((ASTQualifiedName)lhs).getPartAsString(1);
                                ResolvedSourceField field = new ResolvedSourceField(null,fieldName,name.getID()+"."+fieldName);
                                int offset = lhs.getStartCharIndex();
                                int length = lhs.getStopCharIndex()-lhs.getStartCharIndex();
                                
                                JSFieldDescriptor fld = new JSFieldDescriptor(file,field,offset,length);
                                flds.add(fld);
                            }
                        }
                    }
                }
                // The base is the model's "#js::Function" component; if any fields were found, it
                // is wrapped in a JSComponentInfo that holds them, an empty second list and the
                // function base as its parent.
                baseComp = semantics.getModelInfo().getComponentInfoForComponentID("#js::Function");
                if (flds.size() > 0) {
                    baseComp = new JSComponentInfo(file,name.getID(),file.getLocationURI(),flds,new ArrayList<>(),baseComp);
                }
            }
        }
        @Override
        public void setReturnTypeInfo(ITypeInfo ti) {
            super.setRetTypeInfo(ti);
        }
        
    }
}
