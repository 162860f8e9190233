/*
 * Static helpers that map C++ type spellings to model type infos or component infos. Names are
 * normalized by cutting pointer and reference suffixes and template arguments. When a direct
 * lookup fails, the CDT index is searched for a typedef of the bare name, and the typedef's target
 * spelling is looked up again. The index query runs under the index read lock.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.core.runtime.CoreException;

public class CPPTypeUtils {

    /**
     * Accepts only typedef bindings, which lets tryToResolveTypedef cast its first result to
     * ITypedef.
     */
    private static IndexFilter TYPEDEF_FILTER = new IndexFilter() {
        public boolean acceptBinding(IBinding binding) throws CoreException {
            return binding instanceof ITypedef;
        }
    };
    
    /**
     * Matches binding text of the form "<name> -> <target> CPPTYPEDEF" and captures the target
     * type.
     */
    static Pattern TYPEDEF_PATTERN = Pattern.compile(".+ -> (.*) CPPTYPEDEF");

    
    
    /**
     * Tries three spellings in order: the raw name, the name without operators and template
     * arguments, and the typedef target of the bare name. If all three are unknown, the first
     * unknown result is returned. Null or empty names look up "<empty>". For example, an unknown
     * "QList<Foo>*" is retried as "QList", then the index is searched for a typedef named "QList".
     */
    public static ITypeInfo resolveType(String name, IndexerSnapshot is, TypeInfoRepository.TypeNameResolver resolver) {
        if (name == null || name.isEmpty())
          return is.getGlobalModelInfo().getTypeInfoRepository().getType(ITypeInfo.Domain.CPP, "<empty>", resolver);
        ITypeInfo typeInfo = is.getGlobalModelInfo().getTypeInfoRepository().getType(ITypeInfo.Domain.CPP, name, resolver);
        ITypeInfo origTypeInfo = typeInfo;
      
        if (!typeInfo.isUnknown())
            return typeInfo;
        
        // Prepare again with using model-specific rules
        String type = createTypeNameForTypeInfo(name);
        typeInfo = is.getGlobalModelInfo().getTypeInfoRepository().getType(ITypeInfo.Domain.CPP, type, resolver);
        if (!typeInfo.isUnknown())
            return typeInfo;

        // Prepare to search in CDT index (may have to search typedef
        type = createTypeNameForCIndex(name);

        String resolved = tryToResolveTypedef(type, is.getCIndex());
        if (resolved != null) {
            type = createTypeNameForTypeInfo(resolved);
            typeInfo = is.getGlobalModelInfo().getTypeInfoRepository().getType(ITypeInfo.Domain.CPP, type, resolver);
            if (!typeInfo.isUnknown()) {
                return typeInfo;
            }
        }
        return origTypeInfo;
    }
    
    //TODO: expose return type IComponentInfo as model-specific transparient component, push down to model
    public static IComponentInfo resolveComponentInfo(String name, IndexerSnapshot is) {
        String type = createTypeNameForTypeInfo(name);
        IComponentInfo componentInfo = is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(type);
        if (componentInfo == null) {
            type = createTypeNameForCIndex(name);
            String resolved = tryToResolveTypedef(type, is.getCIndex());
            if (resolved != null) {
                type = createTypeNameForTypeInfo(resolved);
                componentInfo = is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(type);
            }
        }
        return componentInfo;
    }

    /**
     * Returns the target of the first typedef whose name matches simpleType, which is compiled as
     * a regular expression. Returns null when there is no index, nothing matches, the query throws
     * (the error is logged) or the binding text does not fit TYPEDEF_PATTERN.
     */
    public static String tryToResolveTypedef(String simpleType, IIndex index) {
        if (index == null) {
            return null;
        }
        IIndexBinding[] bindings;
        try {
            try {
                index.acquireReadLock();
                bindings = index.findBindings(Pattern.compile(simpleType), false, TYPEDEF_FILTER, null);
            } catch (Throwable e) {
                QMLLogger.warning(e);
                return null;
            }
                
            if (bindings.length == 0) {
                return null;
            }
                
            ITypedef binding = (ITypedef) bindings[0];
            Matcher matcher = TYPEDEF_PATTERN.matcher(binding.toString());
            if (!matcher.matches())
                return null;
                
            return matcher.group(1);
        } finally {
            index.releaseReadLock();
        }
    }

    /**
     * Drops namespaces as well, because index bindings are searched by simple name; for example
     * "ns::Foo&" becomes "ns::Foo" and then "Foo".
     */
    public static String createTypeNameForCIndex(String rawName) {
        String str = rawName;
        str = trimTypeOperators(str);
        str = trimTypeNamespaces(str);
        str = trimTypeTemplatePars(str);
        return str;
    }

    /**
     * Keeps namespaces so the result can be a qualified component id; for example
     * "ns::QList<int>*" becomes "ns::QList<int>" and then "ns::QList".
     */
    public static String createTypeNameForTypeInfo(String rawName) {
        String str = rawName;
        str = trimTypeOperators(str);
        str = trimTypeTemplatePars(str);
        return str;
    }

    /**
     * Cuts at the first '<', so nested template arguments go too.
     */
    public static String trimTypeTemplatePars(String str) {
        int index = str.indexOf("<");
        if (index == -1) {
            return str;
        }
        return str.substring(0, index);
    }

    /**
     * Keeps only the text after the last "::".
     */
    public static String trimTypeNamespaces(String str) {
        int index = str.lastIndexOf("::");
        if (index == -1) {
            return str;
        }
        return str.substring(index + "::".length(), str.length());
    }

    /**
     * Cuts at the first '*' and then at the first '&'; spaces and qualifiers before them stay, so
     * "const Foo &" becomes "const Foo ".
     */
    public static String trimTypeOperators(String str) {
        int index = str.indexOf("*");
        if (index != -1) {
            str = str.substring(0, index);
        }
        index = str.indexOf("&");
        if (index != -1) {
            str = str.substring(0, index);
        }
        return str;
    }

    public static String trimTypeConst(String str) {
        return str;
    }

}
