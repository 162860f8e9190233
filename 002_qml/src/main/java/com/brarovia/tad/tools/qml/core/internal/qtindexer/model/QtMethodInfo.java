/*
 * Models one invokable (a method or signal) of the static model. It can be built from a parsed
 * object, from a function descriptor, or directly from every field. Construction fills only the
 * name, type, parameters and revision. resolve later attaches the declaring component, turns the
 * type string into a return type info, resolves each parameter and creates a display description,
 * and it may run only once. integrityCheck expects resolution to have happened, and setIsContext
 * must be applied before it so that the kind and the required parent agree.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.ImportResolver;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.qtindexer.StreamDumper;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IStaticTypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

import java.util.List;

public class QtMethodInfo extends QtAbstractInfo implements IInvokableInfo {
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String REVISION = "revision";

    private static final String[] PROPS = {NAME, TYPE, REVISION};

    protected final String        name;
    protected final String        type;
    protected final List<QtParameterInfo> params;
    protected final boolean       hasVarArgs;
    private final Short revision;

    protected IDisplayDesc        descr;
    protected QtComponentInfo     declaringComponent;
    protected ITypeInfo           retType;
    /**
     * Switched on only by setIsContext; it selects the kind and so decides which parent rule
     * integrityCheck applies.
     */
    protected boolean isContextInvokable = false;

    QtMethodInfo(ASTQMLObject qmlObj, List<QtParameterInfo> parameters) {
        // The name is read without a null check, so the parsed object must carry it, unlike type
        // and revision, which are optional.
        name = qmlObj.getNamedValue(NAME).getValue().getAsString();

        // a trailing varargs marker parameter is dropped and kept as a flag
        boolean hasVarArgs = false;
        int paramCount;
        // Only the last parameter is checked, e.g. parameters (a, b, varargs marker) become (a, b)
        // with hasVarArgs true; the removal changes the caller's list itself.
        if ((paramCount = parameters.size()) > 0 && parameters.get(paramCount -1).isVarArg()) {
            parameters.remove(paramCount-1);
            hasVarArgs = true;
        }
        this.hasVarArgs = hasVarArgs;
        this.params     = TypeUtil.immutableList(parameters, QtParameterInfo.class);

        ASTQMLNamedValue nv = qmlObj.getNamedValue(TYPE);
        // A missing type stays null, which resolve later maps to the void type.
        this.type = (nv != null) ? normalizeType(nv.getValue().getAsString()) : null;
        nv = qmlObj.getNamedValue(REVISION);
        // Short.parseShort throws NumberFormatException for a non-numeric or out-of-range revision
        // such as 40000.
        this.revision = (nv != null) ? Short.parseShort(nv.getValue().getAsString()) : DEFAULT_REVISION;

        QtStaticModelInfo.checkProperties(qmlObj, PROPS);
    }

    QtMethodInfo(QMLFunctionDescriptor fd) {
        // Only the descriptor's name and parameter names are used.
        this(fd.getName(), fd.getParameterNames());
    }

    protected QtMethodInfo(String name, List<String> parameterNames) {
        this.name = name;
        // The type is empty rather than null, so resolve hands it to the type repository instead
        // of choosing void.
        this.type = "";
        this.hasVarArgs = false;
        QtParameterInfo[] pa = new QtParameterInfo[parameterNames.size()];
        for (int i=0; i < pa.length; i++)
            pa[i] = new QtParameterInfo(parameterNames.get(i));

        this.params = TypeUtil.immutableList(pa);
        this.revision = DEFAULT_REVISION;
    }

    /**
     * Takes every field as given, including the parent and return type; if retType is non-null, a
     * later resolve call throws as already resolved.
     */
    protected QtMethodInfo(
            String name, String type, QtComponentInfo parent, IDisplayDesc descr,
            boolean hasVarArgs, List<QtParameterInfo> params, ITypeInfo retType, Short revision)
    {
        this.name       = name;
        this.type       = type;
        this.hasVarArgs = hasVarArgs;

        this.declaringComponent   = parent;
        this.descr      = descr;
        this.params     = params;
        this.retType    = retType;
        this.revision   = revision;
    }

    @Override
    public String getQMLName() {
        return name;
    }

    @Override
    public IAtomInfo.Kind getKind() {
        return isContextInvokable ? IAtomInfo.Kind.CONTEXT_INVOKABLE_INFO : IAtomInfo.Kind.INVOKABLE_INFO;
    }

    @Override
    @Deprecated
    public final String      getID() {
        return name;
    }

    @Override
    public final ITypeInfo getReturnTypeInfo() {
        return retType;
    }

    @Override
    public final List<QtParameterInfo> getParameterInfoList() {
        return params;
    }

    @Override
    public IDisplayDesc getDisplayDesc() {
        return descr;
    }

    @Override
    public final boolean     hasVarArgs() {
        return hasVarArgs;
    }

    @Override
    public Short getRevision() {
        return revision;
    }

    @Override
    public final IBaseComponentInfo getDeclaringComponent() {
        return declaringComponent;
    }

    @Override
    public final IBaseComponentInfo getBaseComponent() {
        // Invokables have no base component here, so this always answers null.
        return null;
    }

    @Override
    public boolean isEquivalent(QtAtomInfo obj) {
        if (obj instanceof QtMethodInfo) {
            QtMethodInfo mInfo = (QtMethodInfo)obj;
            if (this.name.equals(mInfo.name) && safeEquals(this.type, mInfo.type)) {
                List<QtParameterInfo> otherParams = mInfo.params;
                if (this.params.size() == otherParams.size()) {
                    // Walks from the last parameter down and stops at the first mismatch; lists of
                    // different length never reach this loop.
                    for (int i = this.params.size() - 1; i>=0; --i)
                    {
                        if (!this.params.get(i).isEquivalent(otherParams.get(i)))
                            return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Used in the error messages of resolve and integrityCheck.
        StringBuilder sb = new StringBuilder("Method { ");
        sb.append("name=").append(name);
        sb.append(" kind=").append(getKind());
        sb.append(" parentComponent=").append(declaringComponent != null ? declaringComponent.getUID() : "null");
        sb.append(" type=").append(type);
        sb.append(" typeInfo=").append(retType != null ? retType.toString() : "null");
        sb.append("}");
        return sb.toString();
    }

    public void dump(StreamDumper dumper) {
        dumper.println("Method {");
        dumper.increaseIndentation();
        dumper.println("name: \"" + name +"\"");
        dumper.println("returnType: \"" + dumper.nonNull(retType, type) +"\"");
        for (IParameterInfo pInfo: this.params) {
            ((QtParameterInfo)pInfo).dump(dumper);
        }
        dumper.decreaseIndentation();
        dumper.println("}");
    }

    /**
     * Must run once per method: a non-null retType marks it as resolved, and a second call ends in
     * the error thrown at the bottom.
     */
    final void resolve(QtComponentInfo parent, QtStaticModelInfo statInfo) {
        if (this.retType == null) {
            // The parent is recorded only here, so context invokables must be resolved with a null
            // parent to pass integrityCheck.
            this.declaringComponent = parent;
            if (this.type == null) {
                this.retType = IStaticTypeInfoRepository.CPP_VOID;
            } else {
                // The parent's import resolver, or null when there is no parent, is passed along
                // for creating the type.
                ImportResolver ir = parent != null ? parent.getComponentImportResolver() : null;
                this.retType = statInfo.getTypeInfoRepository().createType(this.type, null, parent, statInfo, ir, false, false);
            }
            if (this.retType == null) {
                throw QMLLogger.error("Null type info is not allowed: " + this);
            }

            for (QtParameterInfo pInfo: this.params)
                pInfo.resolve(parent, statInfo);

            if (descr == null) {
                // A description given through the full constructor is kept; otherwise one is
                // created from this method.
                descr = statInfo.getDisplayDescStorage().create(this);
            }

            return;
        }
        throw QMLLogger.error("The method/signal has been resolved already: " + this);
    }

    @Override
    void integrityCheck(QtStaticModelInfo sInfo) {
        // Relies on resolve having set retType, so an unresolved method fails here.
        QtModelBuilder.assertTrue(name != null && !name.isEmpty(), "Method name cannot be null or empty: " + toString());
        QtModelBuilder.assertTrue(retType != null, "Methods return type info cannot be null or empty: " + toString());
        // The kind decides whether a parent is forbidden (context) or required (normal).
        switch (getKind()) {
            case CONTEXT_INVOKABLE_INFO:
                QtModelBuilder.assertTrue(declaringComponent == null, "Parent component must be null for context and attached properties.");
                break;
            case INVOKABLE_INFO:
                QtModelBuilder.assertTrue(declaringComponent != null, "Parent component cannot be null for normal properties.");
                break;
            default:
                QtModelBuilder.fail("Unknown kind: " +  toString());
        }

        // Hands the parameter list to the overload that checks a list.
        integrityCheck(sInfo, params);
    }

    QtMethodInfo setIsContext() {
        // Returns this so the call can be chained after construction.
        this.isContextInvokable = true;
        return this;
    }

    @Override
    protected String getInfoId() {
        return name;
    }
}
