/*
 * Describes one parameter of an invokable. It is either read from a parsed object with name, type
 * and pointer flag, or created from a bare name with an unknown JS type. Parsed parameters get
 * their type info only through resolve, which QtMethodInfo calls for each of its parameters;
 * name-only ones are already typed, so resolve leaves them as they are. A trailing parameter whose
 * type is the varargs marker is recognised by isVarArg and removed by the method constructor.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

final class QtParameterInfo extends QtAbstractInfo implements IParameterInfo {
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String IS_POINTER = "isPointer";

    private static final String[] PROPS = {NAME, TYPE, IS_POINTER};

    private final String                name;
    private final String                type;

    private final boolean               isPointer;

    private final IDisplayDesc         descr;

    /**
     * Null until resolve for parsed parameters; integrityCheck requires it to be set.
     */
    private ITypeInfo typeInfo;

    QtParameterInfo(ASTQMLObject qmlObj) {
        ASTQMLNamedValue nv = qmlObj.getNamedValue(NAME);
        // The name is optional and may stay null, in which case the display description is built
        // from null too.
        name = (nv != null) ? nv.getValue().getAsString() : null;

        // The type is required, since a missing type value is dereferenced without a check; it is
        // normalized before storing, and isVarArg compares against the normalized form.
        type = normalizeType(qmlObj.getNamedValue(TYPE).getValue().getAsString());
        descr = new DisplayDesc(name);

        nv = qmlObj.getNamedValue(IS_POINTER);

        // A missing flag means not a pointer; Boolean.parseBoolean gives false for any text other
        // than true, ignoring case.
        isPointer = (nv != null) ? Boolean.parseBoolean(nv.getValue().getAsString()) : false;

        QtStaticModelInfo.checkProperties(qmlObj, PROPS);
    }

    QtParameterInfo(String name) {

        this.name       = name;
        this.type       = null;
        // Preset so that resolve skips the repository for these parameters, whose type string
        // stays null.
        this.typeInfo   = ITypeInfoRepository.JS_UNKNOWN;
        this.isPointer  = false;
        this.descr = new DisplayDesc(name);
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return IAtomInfo.Kind.PARAMETER_INFO;
    }

    @Override
    public String getParameterName() {
        return name;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return descr;
    }

    @Override
    public ITypeInfo getTypeInfo() {
        return typeInfo;
    }

    @Override
    public boolean isEquivalent(QtAtomInfo obj) {
        if (obj instanceof QtParameterInfo) {
            QtParameterInfo pInfo = (QtParameterInfo)obj;
            // Compares the name, the type string and the pointer flag with null-tolerant equality;
            // the resolved type info is not compared.
            if (!(safeEquals(this.name, pInfo.name) && safeEquals(this.type, pInfo.type) && this.isPointer == pInfo.isPointer))
                return false;
        }
        else
            return false;
        return true;
    }

    @Override
    protected String getInfoId() {
        return name;
    }

    void dump(StreamDumper dumper) {
        dumper.indent();
        dumper.print("Parameter { ");
        if (name != null) dumper.print("name: \"").print(name).print("\" ");
        dumper.print(" type: ").print(dumper.nonNull(typeInfo, type));
        dumper.print(" }\n");
    }

    void resolve(QtComponentInfo parent, QtStaticModelInfo statInfo) {
        // Unlike the method's resolve, a second call is simply ignored.
        if (this.typeInfo == null) {
            ImportResolver ir = parent != null ? parent.getComponentImportResolver() : null;
            // The pointer flag is passed through to type creation.
            this.typeInfo = statInfo.getTypeInfoRepository().createType(type, null, parent, statInfo, ir, isPointer, false);
            if (this.typeInfo == null) {
                throw QMLLogger.error("Null type info is not allowed: " + this);
            }
        }
    }

    @Override
    void integrityCheck(QtStaticModelInfo sInfo) {
        QtModelBuilder.assertTrue(typeInfo != null, "Parameter type info cannot be null");
    }

    boolean isVarArg() {
        // Null-safe because the literal is the receiver, so a null type is never varargs.
        return "#js::varargs".equals(type);
    }
}
