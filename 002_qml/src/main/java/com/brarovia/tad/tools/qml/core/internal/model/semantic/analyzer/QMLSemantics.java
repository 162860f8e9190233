/*
 * Stores and serves the results of semantic analysis for one QML file: annotations per AST
 * expression, invokable info bound to function elements, and lazily created ID and object
 * resolution contexts. Annotations are added through addInfo and addTypeInfo. They are read back
 * through getNameSemantics, getSemanticInfo and getElementSemantics; the last maps objects,
 * properties, signals and named values to the name whose annotation describes them.
 * resolveJavascript and resolveNamedValueValue build ResolutionContextChain instances from the ID
 * context, the model context and the contexts of stored annotations. Object contexts are therefore
 * included only for names that have already been annotated. After invalidate, lookups that go
 * through getNameSemantics or getAllSemantics throw instead of returning data.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer;

import com.brarovia.tad.tools.qml.core.ISemanticAnalyzes;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.ComponentID;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.core.model.Scope;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.brarovia.tad.tools.qml.parser.codecomp.ICodeCompletionProposal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;

public final class QMLSemantics implements IInternalSemanticAnalyzes
{
    /**
     * Cache filled by getObjectContext, so each QML object gets a single context instance.
     */
    Map<ASTQMLObject, QMLObjectContext> objContexts = new HashMap<ASTQMLObject, QMLObjectContext>();

    /**
     * Base for annotations that have exactly one part and act as their own resolution context.
     * getPart(0), getLastPart and getContext all return this object, and the value type is null
     * unless a subclass overrides it.
     */
    abstract static class SimpleAnnotation extends ResolutionContext implements SemanticInfo
    {
        protected SimpleAnnotation(SemanticInfo parentInfo, ASTExpression expr, SemanticInfo.Kind kind)
        {
            this(parentInfo, expr, kind, null);
        }

        protected SimpleAnnotation(SemanticInfo parentInfo, ASTExpression expr, SemanticInfo.Kind kind, String requiredImport)
        {
            // A null expression is rejected with IllegalArgumentException, so getASTElement never
            // returns null.
            if (expr == null)
            {
                throw new IllegalArgumentException();
            }
            this.parentInfo = parentInfo;
            this.expr = expr;
            this.kind = kind;
            this.requiredImport = requiredImport;
        }

        @Override
        public SemanticInfo.Kind getKind()
        {
            return kind;
        }

        @Override
        public ResolutionContext getContext()
        {
            return this;
        }

        @Override
        public SemanticInfo getParent()
        {
            return parentInfo;
        }

        @Override
        public int getErrorStartCharIndex()
        {
            // Returns -1, the same value CompositeAnnotation reports when every name part was
            // resolved.
            return -1;
        }

        @Override
        public ASTExpression getASTElement()
        {
            return expr;
        }

        @Override
        public ASTExpression getReferencedASTElement()
        {
            return null;
        }

        @Override
        public int getPartNum()
        {
            return 1;
        }

        @Override
        public SemanticInfo getPart(int index)
        {
            // Index 0 is the only valid index because getPartNum reports one part.
            if (index != 0)
            {
                throw new IllegalArgumentException("The only allowed index value is 0");
            }
            return this;
        }

        @Override
        public SemanticInfo getLastPart()
        {
            return this;
        }

        @Override
        public ITypeInfo getValueType()
        {
            return null;
        }

        @Override
        public IPropertyInfo.Writable getWritable()
        {
            return IPropertyInfo.Writable.YES;
        }

        @Override
        public String toString()
        {
            return kind.toString();
        }

        @Override
        public SemanticAnalyzer.Filter getProposalFilter()
        {
            return null;
        }
        @Override public String getRequiredImport(){return requiredImport;}

        protected final ASTExpression expr;
        protected final /*@Nullable*/String requiredImport;
        protected final SemanticInfo.Kind kind;
        protected final SemanticInfo parentInfo;
    }


    /**
     * Annotation for a qualified name whose parts were resolved one by one. The parts list may be
     * shorter than the name when resolution stopped early, and it may contain null entries.
     */
    static final class CompositeAnnotation implements Annotation
    {
        CompositeAnnotation(ASTQualifiedName qName, List<SemanticInfo> parts)
        {
            this.qName = qName;
            this.parts = parts;
        }

        @Override
        public /*@Nullable*/ResolutionContext getContext()
        {
            // Prefers the last part when the whole name resolved; otherwise falls back to the last
            // entry in the list. For a.b.c with parts [a, b], getLastPart is null, so the context
            // of b is returned.
            SemanticInfo actual;
            if ((actual = getLastPart()) != null)
            {
                return actual.getContext();
            }
            int n;
            if ((n = getPartNum()) > 0 && (actual = getPart(n - 1)) != null)
            {
                return actual.getContext();
            }
            // Reached when there are no parts, or when the final entry is null.
            return null;
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            String sep = "";
            for (SemanticInfo part : parts)
            {
                // Stops at the first null part, so only the leading resolved parts are joined with
                // commas.
                if (part == null)
                {
                    break;
                }
                sb.append(sep);
                sb.append(part.toString());
                sep = ",";
            }
            return sb.toString();
        }

        @Override
        public int getErrorStartCharIndex()
        {
            // The first unresolved name part marks the error position. With three name parts and
            // two resolved, the start index of name part 2 is returned; when every part is
            // resolved, -1 is returned.
            if (parts.size() < qName.getPartNum())
            {
                return qName.getPart(parts.size()).getStartCharIndex();
            }
            else
            {
                return -1;
            }
        }

        @Override
        public int getPartNum()
        {
            return parts.size();
        }

        @Override
        public SemanticInfo getPart(int index)
        {
            return parts.get(index);
        }

        @Override
        public final /*@Nullable*/SemanticInfo getLastPart()
        {
            // Non-null only when the list has an entry for every name part; a shorter list yields
            // null, which getSemanticInfo passes on.
            return parts.size() == qName.getPartNum() ? parts.get(qName.getPartNum() - 1) : null;
        }

        private final List<SemanticInfo> parts;
        private final ASTQualifiedName qName;
    }

    /**
	 * The semantic info for a constant, e.g ControlSize.EXPAND_FIXED
	 */
	public static final class Constant implements SemanticInfo
    {
        /**
         * Defaults to ENUM_VALUE with no model info, context or required import.
         */
        Constant(SemanticInfo parentInfo, ASTName name)
        {
            this(parentInfo, name, SemanticInfo.Kind.ENUM_VALUE, null);
        }

        Constant(SemanticInfo parentInfo, ASTName name, SemanticInfo.Kind kind)
        {
            this(parentInfo, name, kind, null);
        }

        Constant(SemanticInfo parentInfo, ASTName name, SemanticInfo.Kind kind, IAtomInfo info)
        {
            this(parentInfo, name, kind, info, null);
        }

        public Constant(SemanticInfo parentInfo, ASTName name, SemanticInfo.Kind kind, IAtomInfo info, ResolutionContext context)
        {
           this(parentInfo,name,kind,info,context,null);
        }

        public Constant(SemanticInfo parentInfo, ASTName name, SemanticInfo.Kind kind, IAtomInfo info, ResolutionContext context, String requiredImport)
        {
            this.name = name;
            this.kind = kind;
            this.info = info;
            this.context = context;
            this.parentInfo = parentInfo;
            this.requiredImport = requiredImport;
        }

        @Override
        public Kind getKind()
        {
            return kind;
        }

        @Override
        public ASTExpression getASTElement()
        {
            return name;
        }
        @Override
        public /*@Nullable*/ASTExpression getReferencedASTElement()
        {
            return null;
        }

        @Override
        /*@Nullable*/
        public ResolutionContext getContext()
        {
            return context;
        }

        @Override
        public int getErrorStartCharIndex()
        {
            return -1;
        }

        @Override
        public int getPartNum()
        {
            return 1;
        }

        @Override
        public SemanticInfo getPart(int index)
        {
            // Any index returns this object; unlike SimpleAnnotation, no range check is made.
            return this;
        }

        @Override
        public SemanticInfo getLastPart()
        {
            return this;
        }

        @Override
        /*@Nullable*/
        public ITypeInfo getValueType()
        {
            // Only invokable model info yields a type. For REF_SIGNAL_PARAM, the parameter whose
            // name equals the name's ID supplies the type, and an unmatched name gives
            // CPP_UNKNOWN. Every other kind uses the invokable's return type. For example, a
            // reference to x on a signal with parameter x yields the type of x.
            if (info instanceof IInvokableInfo)
            {
                IInvokableInfo iinfo = (IInvokableInfo)info;
                if (kind == SemanticInfo.Kind.REF_SIGNAL_PARAM && name != null)
                {
                    List<? extends IParameterInfo> plist = iinfo.getParameterInfoList();
                    for (IParameterInfo pinfo : plist)
                    {
                        if (pinfo.getParameterName().equals(name.getID()))
                        {
                            return pinfo.getTypeInfo();
                        }
                    }
                    return ITypeInfoRepository.CPP_UNKNOWN;
                }
                else
                {
                    return iinfo.getReturnTypeInfo();
                }
            }
            else
            {
                return null;
            }
        }

        @Override
        public IPropertyInfo.Writable getWritable()
        {
            return IPropertyInfo.Writable.YES;
        }

        @Override
        public String toString()
        {
            return kind.toString();
        }

        @Override
        public /*@Nullable*/IAtomInfo getModelElementInfo()
        {
            return info;
        }

        @Override
        public SemanticAnalyzer.Filter getProposalFilter()
        {
            return null;
        }
        @Override
        public SemanticInfo getParent()
        {
            return parentInfo;
        }

        @Override
        public /*@Nullable*/String getRequiredImport()
        {
            return requiredImport;
        }

        private final ASTName name;
        private final Kind kind;
        private final /*@Nullable*/IAtomInfo info;
        private final /*@Nullable*/ResolutionContext context;

        private final /*@Nullable*/SemanticInfo parentInfo;
        private final /*@Nullable*/String requiredImport;
    }

    /**
     * One annotation per analysed expression; addInfo replaces any earlier entry for the same key.
     */
    private final Map<ASTExpression, Annotation> infoMap = new HashMap<ASTExpression, Annotation>();
    /**
     * Filled by bindFunction; a later binding for the same element replaces the earlier one.
     */
    private final Map<ASTElement, IInvokableInfo>funcMap= new HashMap<ASTElement, IInvokableInfo>();

    private final IModelInfo mInfo;
    private final KnownTypesContext typesContext;
    private final ModelContext modelContext;
    private final TypeInfoRepository typeRepository;

	private final IFile file;

	public IFile getFile() {
		return file;
	}

	private final String componentID;
    /**
     * Cleared by invalidate. Being an AtomicBoolean, a change made on one thread is visible to
     * readers on another.
     */
    private final AtomicBoolean valid = new AtomicBoolean(true);
    /**
     * One ID context per QML document, created on first request by getIDContext.
     */
    private final Map<ASTQML, QMLIDContext> idContexts = new HashMap<ASTQML, QMLIDContext>();

    /**
     * The component ID is derived from the file. The repository is cast to TypeInfoRepository, so
     * any other repository implementation fails here with ClassCastException.
     */
    QMLSemantics(IModelInfo mInfo, IFile file)
    {
        this.mInfo = mInfo;
		this.file = file;
        this.componentID = ComponentID.toComponentID(file);
        typesContext = new KnownTypesContext();
        modelContext = new ModelContext();
        typeRepository = (TypeInfoRepository) mInfo.getTypeRepository();
    }

    public String getComponentID()
    {
        return componentID;
    }

    public TypeInfoRepository getTypeRepository()
    {
        return typeRepository;
    }

    @Override
    public void invalidate()
    {
        // Readers guarded by assertAccess, directly or through getNameSemantics, throw afterwards;
        // the maps themselves are not cleared.
        valid.set(false);
    }

    @Override
    public final ISemanticAnalyzes.IElementSemantics getElementSemantics(ASTElement elem)
    {
        if (elem != null)
        {
            // Each listed AST node kind is mapped to the name whose annotation describes it; any
            // other kind, or a null element, gives null.
            switch(elem.getType())
            {
                // name elements
                case ASTNodeTypes.SIMPLE_NAME:
                case ASTNodeTypes.QUALIFIED_NAME:
                {
                    ASTName name = (ASTName)elem;
                    SemanticInfo si = getSemanticInfo(name);
                    // A name directly under a QML object may resolve to a component while being
                    // written as the QML name of one of that component's super components visible
                    // in QML scope. In that case the returned semantics report that super
                    // component as the model element.
                    if (elem.getParent() instanceof ASTQMLObject && si != null)
                    {
                        IAtomInfo aInfo = si.getModelElementInfo();
                        if (aInfo instanceof IComponentInfo)
                        {
                            List<? extends IComponentInfo> superComps = ((IComponentInfo)aInfo).getSuperComponentInfoList();
                            String id = name.getID();
                            if (superComps != null && id != null)
                            {
                                for (IComponentInfo scInfo : superComps)
                                {
                                    if (mInfo.isVisibleComponentInfo(scInfo, Scope.QML))
                                    {
                                        for (String qmlName : mInfo.getQMLNamesForComponentInfo(scInfo))
                                        {
                                            if (id.equals(qmlName))
                                            {
                                                return new ComponentElementSemantics(si, scInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // si may be null here, which gives semantics with no model info and no
                    // declaration.
                    return new ElementSemantics(si);
                }

                case ASTNodeTypes.QML_OBJECT:
                    return new ElementSemantics(this, ((ASTQMLObject)elem).getObjectID());

                case ASTNodeTypes.QML_DEFAULT_PROPERTY:
                case ASTNodeTypes.QML_PROPERTY:
                    return new ElementSemantics(this, ((ASTQMLProperty)elem).getPropertyName());

                case ASTNodeTypes.QML_MEMBER_LIST:
                    // A member list is described by its enclosing object's getObjectID name, and
                    // the cast requires its parent to be an ASTQMLObject.
                    return new ElementSemantics(this, ((ASTQMLObject)elem.getParent()).getObjectID());

                case ASTNodeTypes.QML_SIGNAL:
                    return new ElementSemantics(this, ((ASTQMLSignal)elem).getName());

                case ASTNodeTypes.QML_NAMED_VALUE:
                {
                    return new ElementSemantics(this, ((ASTQMLNamedValue)elem).getName());
                }
            }
        }
        return null;
    }

    @Override
    public /*@Nullable*/ITypeInfo getExpressionType(ASTExpression expr)
    {
        SemanticInfo si = getSemanticInfo(expr);
        // Null when the expression has no annotation or its qualified name resolved only partly.
        return si != null ? si.getValueType() : null;
    }

    public final /*@Nullable*/Annotation getNameSemantics(/*@Nullable*/ASTExpression name)
    {
        assertAccess();
        return name != null ? infoMap.get(name) : null;   // Null is a valid result
    }

    public final /*@Nullable*/Annotation getNameSemantics(/*@Nullable*/String name)
    {
        assertAccess();
        if (name != null)
        {
            // Linear scan over all annotated keys that compares ASTName IDs and ignores other
            // expressions. If several names share an ID, which annotation is returned depends on
            // HashMap iteration order.
            for (ASTExpression exp : infoMap.keySet())
            {
                if (exp instanceof ASTName)
                {
                    if (name.equals(((ASTName)exp).getID()))
                    {
                        return infoMap.get(exp);
                    }
                }
            }
        }
        return null;
    }

    public final /*@Nullable*/SemanticInfo getSemanticInfo(/*Non-null*/ASTExpression name)
    {
        Annotation an = getNameSemantics(name);
        if (an != null)
        {
            // A composite annotation's last part is null unless every part resolved, so partially
            // resolved names yield null.
            return an.getLastPart();
        }
        return null;
    }

    public final Collection<Annotation> getAllSemantics()
    {
        assertAccess();
        // Returns the map's live values view, so later addInfo calls show up in it without another
        // assertAccess check.
        return infoMap.values();
    }

    public final ResolutionContext resolveJavascript(ASTElement jsRoot)
    {
        // The JavaScript context of jsRoot is always in the chain, and instanceof contexts get
        // nothing else. Otherwise the model context is pushed. Unless ASTUtils.isNewCtx holds, the
        // document's ID context is pushed before it, and the contexts of the root object, the
        // enclosing object and the signal handler are pushed after it.
        ResolutionContextChain rcc = new ResolutionContextChain(new JavascriptContext(jsRoot));
        if (!ASTUtils.isInstanceofCtx(jsRoot))
        {
            ASTQML qml = jsRoot.getQML();
            if (!ASTUtils.isNewCtx(jsRoot))
            {
                rcc.push(getIDContext(qml));
            }
            rcc.push(getModelContext());
            if (!ASTUtils.isNewCtx(jsRoot))
            {
                ASTQMLObject robj = qml.getRootObject();
                if (robj != null)
                {
                    Annotation an = getNameSemantics(robj.getObjectID());
                    if (an != null)
                    {
                        rcc.push(an.getContext());
                    }
                }
                // The enclosing object is jsRoot itself when jsRoot is a QML object, otherwise an
                // ancestor returned by ASTElement.getParent. It is skipped when it is the root,
                // whose context was already pushed.
                ASTQMLObject pobj = jsRoot.getType() == ASTNodeTypes.QML_OBJECT ? (ASTQMLObject)jsRoot : (ASTQMLObject)ASTElement.getParent(jsRoot,
                            160);
                if (pobj != null && robj != pobj)
                {
                    Annotation an = getNameSemantics(pobj.getObjectID());
                    if (an != null)
                    {
                        SemanticInfo si = an.getLastPart();
                        // For a group property, the object owning the group is pushed first and
                        // the group's own context after it, so the chain holds both.
                        if (si != null && si.getKind() == SemanticInfo.Kind.GROUP_PROPERTY)
                        {
                            pobj = (ASTQMLObject)ASTElement.getParent(pobj, ASTNodeTypes.QML_OBJECT);
                            if (pobj != null && pobj != robj)
                            {
                                Annotation an1 = getNameSemantics(pobj.getObjectID());
                                if (an1 != null)
                                {
                                    rcc.push(an1.getContext());
                                }
                            }
                        }
                        rcc.push(an.getContext());
                    }
                }

                // Code inside a named value that resolved as a signal handler also gets the
                // handler's context; for QMLSignalInitSemanticInfo that context resolves the
                // signal's parameter names.
                ASTQMLNamedValue nv = ASTElement.getParentNamedValueObject(jsRoot);
                if (nv != null)
                {
                    SemanticInfo si = getSemanticInfo(nv.getName());
                    if (si != null && si.getKind() == SemanticInfo.Kind.SIGNAL_HANDLER)
                    {
                        rcc.push(si.getContext());
                    }
                }
            }
        }
        return rcc;
    }

   public final /*@Nullable*/ResolutionContext resolveNamedValueName(ASTQMLObject qmlObj)
    {
        Annotation ns = getNameSemantics(qmlObj.getObjectID());
        // Null when the object's getObjectID name has no annotation, or when its annotation has no
        // usable part.
        return ns != null ? ns.getContext() : null;
    }

    public final ResolutionContext resolveNamedValueValue(ICodeCompletionProposal proposal)
    {
        ASTElement elem = proposal.getElement();
        // The chain starts with the model and ID contexts. The root object's context follows, and
        // then the enclosing object's context when that object differs from the root;
        // addObjectContext adds the owners of group properties.
        ResolutionContextChain rcc = new ResolutionContextChain(modelContext, getIDContext(elem.getQML()));
        ASTQMLObject root = elem.getQML().getRootObject();
        addObjectContext(root, rcc);
        ASTQMLObject obj = QMLObjectContext.getParentObject(elem);
        if (root != obj)
        {
            addObjectContext(obj, rcc);
        }
        return rcc;
    }

    /**
     * Result of resolving an expression, made of one or more SemanticInfo parts; the last part
     * describes the whole expression when it is available.
     */
    public static interface Annotation
    {
        /**
		 * This is the context to be provided for use in contexts where this
		 * declaration lies before the provided source range of the next
		 * annotation.
		 *
		 * @return A non-null context or null if no such context is available
		 */
		public /*@Nullable*/ResolutionContext getContext();

        /**
         * Character index where resolution failed, or -1 when nothing failed.
         */
        public int getErrorStartCharIndex();

        public int getPartNum();

		public SemanticInfo getPart(int index);

		public /* @Nullable */SemanticInfo getLastPart();
    }

    /**
     * Returns the annotation previously stored for expr, or null. A null info stores nothing and
     * also returns null.
     */
    final Annotation addInfo(ASTExpression expr, /*Non-null*/Annotation info)
    {
        if (info != null)
        {
            return infoMap.put(expr, info);
        }
        return null;
    }

    final void addTypeInfo(ASTExpression expr, /*Non-null*/ITypeInfo type)
    {
        if (type == null)
        {
            throw QMLLogger.error("No type for elem: " + expr);
        }
        // A type that already implements Annotation is stored as is; any other type is wrapped as
        // an EXPRESSION annotation through getTypeAnnotation.
        Annotation an = type instanceof Annotation ? (Annotation)type : getTypeAnnotation(SemanticInfo.Kind.EXPRESSION, type);
        // A second annotation for the same expression is an error, but put has already replaced
        // the old entry by the time the exception is thrown.
        if (addInfo(expr, an) != null)
        {
            throw QMLLogger.error("The type annotation already set for elem: " + expr);
        }
    }

    public final QMLIDContext getIDContext(ASTQML qml)
    {
        // Created lazily and cached, so repeated calls for the same document return one instance.
        QMLIDContext ctx = idContexts.get(qml);
        if (ctx == null)
        {
            ctx = new QMLIDContext(this, qml);
            idContexts.put(qml, ctx);
        }
        return ctx;
    }

    public final ResolutionContext getTypesContext()
    {
        return typesContext;
    }

    final ModelContext getModelContext()
    {
        return modelContext;
    }

    /**
     * Looks up the component registered for the object's getObjectID name; returns null for a null
     * object or a missing name.
     */
    public final IComponentInfo getComponentInfo(/*@Nullable*/ASTQMLObject qmlObject)
    {
        if (qmlObject != null)
        {
            ASTName name = qmlObject.getObjectID();
            if (name != null)
            {
                return getModelInfo().getComponentInfoOrNullForQMLName(name.getID());
            }
        }
        return null;
    }

    String getAnnonymousName()
    {
        // The component's QML name plus a per-analysis counter, incremented before use: the first
        // call ends in $1 and the next in $2.
        return ComponentID.toQMLName(componentID) + "$" + (++annonCount);
    }

    private int annonCount = 0;

    public final IModelInfo getModelInfo()
    {
        return mInfo;
    }

    // Pushes the object's context; for a group property also the enclosing object's.
    private void addObjectContext(ASTQMLObject obj, ResolutionContextChain contexts)
    {
        if (obj != null)
        {
            SemanticInfo si = getSemanticInfo(obj.getObjectID());
            if (si != null)
            {
                contexts.push(si.getContext());
                if (si.getKind() == SemanticInfo.Kind.GROUP_PROPERTY)
                {
                    // Recurses while objects are group properties, so nested groups push each
                    // owner in turn, innermost first.
                    addObjectContext(QMLObjectContext.getParentObject(obj), contexts);
                }
            }
        }
    }

    /**
     * Guard for the name lookups; throws once invalidate has run.
     */
    private final void assertAccess()
    {
        if (!valid.get())
        {
            throw QMLLogger.error("SemanticAnalyzes is not valid: " + this);
        }
    }

    /**
     * Wraps one SemanticInfo, which may be null; in that case both the model info and the
     * declaration are null.
     */
    private static class ElementSemantics implements ISemanticAnalyzes.IElementSemantics
    {
        @Override
        public IAtomInfo getModelElementInfo()
        {
            return sInfo != null ? sInfo.getModelElementInfo() : null;
        }
        @Override
        public IAtomInfo.ILink getDeclaration()
        {
            IAtomInfo.ILink link = null;
            IAtomInfo elemInfo = getModelElementInfo();
            if (elemInfo != null)
            {
                // A signal without its own declaration link borrows the declaration of the
                // property whose id Utils.getPropertyID derives from the signal's QML name, if the
                // declaring component has such a property.
                if (elemInfo.getKind() == IAtomInfo.Kind.SIGNAL_INFO)
                {
                    link = elemInfo.getDeclaration();
                    if (link == null)
                    {
                        ISignalInfo si = (ISignalInfo)elemInfo;
                        String propertyID = Utils.getPropertyID(si.getQMLName());
                        if (propertyID != null)
                        {
                            IPropertyInfo pi = si.getDeclaringComponent().getPropertyInfoOrNullFor(propertyID);
                            if (pi != null)
                            {
                                link = pi.getDeclaration();
                            }
                        }
                    }
                }
                else
                {
                    link = elemInfo.getDeclaration();
                }
            }
            return link;
        }
        @Override
        public SemanticInfo getSemanticInfo()
        {
            return sInfo;
        }
        private ElementSemantics(QMLSemantics semantics, ASTName name)
        {
            this(semantics.getSemanticInfo(name));
        }
        private ElementSemantics(SemanticInfo sInfo)
        {
            this.sInfo = sInfo;
        }
        protected final SemanticInfo sInfo;
    }

    /**
     * Reports a given component in place of the wrapped SemanticInfo's model info.
     * getElementSemantics builds it when a name matches a super component.
     */
    private static final class ComponentElementSemantics extends ElementSemantics
    {
        @Override
        public IAtomInfo getModelElementInfo()
        {
            return cInfo;
        }

        private ComponentElementSemantics(SemanticInfo si, IComponentInfo cInfo)
        {
            super(si);
            this.cInfo = cInfo;
        }

        private final IComponentInfo cInfo;
    }

    public Annotation getTypeAnnotation(SemanticInfo.Kind kind, ITypeInfo type)
    {
        // Wraps the type as an annotation with no expression and uses the type's own context.
        return new TypeInfoAnnotation(kind, null, type.getTypeContext(), type);
    }
    public void bindFunction(ASTElement func,IInvokableInfo invInfo)
    {
        funcMap.put(func, invInfo);
    }

    public IInvokableInfo getInvokableInfo(ASTElement func)
    {
        // Null for elements never passed to bindFunction.
        return funcMap.get(func);
    }

    protected QMLObjectContext getObjectContext(ASTQMLObject qmlObj)
    {
        // Created lazily, one per object: objects for which isPropertyChangesComponent holds get a
        // QMLPropertyChangesObjectContext, all others a plain QMLObjectContext.
        QMLObjectContext objCtx = objContexts.get(qmlObj);
        if(objCtx ==null){
            if (QMLPropertyChangesObjectContext.isPropertyChangesComponent(this, qmlObj)){
                objCtx = new QMLPropertyChangesObjectContext(null, this, qmlObj, file);
            }else {
                objCtx = new QMLObjectContext(null, this,qmlObj,file);
            }
            objContexts.put(qmlObj, objCtx);
        }

        return objCtx;
    }
}
