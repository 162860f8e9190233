/*
 * Turns QML "import as" entries that name JavaScript files into context properties. Descriptors
 * are registered first with addDescriptor, keyed by their path relative to the assets root.
 * getContextProperties then walks each QML file's import list and creates one JSComponentInfo per
 * imported path on first use. It returns the context properties for each file and adds the
 * components created so far to the caller's list. Because components are cached in componentMap, a
 * path imported by several files shares one component info.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.js;

import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ICustomContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.descriptor.JSFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.info.JSComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.js.info.JSContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLImportAsDescriptor;
import com.brarovia.tad.tools.qml.core.model.IGlobalModelInfo;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public class JSComponentResolver {

    /**
     * Keys are asset-relative paths from Util and must equal the import names for a match.
     */
    private final Map<String, JSFileDescriptor> descriptorMap = new HashMap<String, JSFileDescriptor>();
    /**
     * Cache of component infos created so far, keyed like descriptorMap.
     */
    private final Map<String, JSComponentInfo> componentMap = new HashMap<String, JSComponentInfo>();
    private final IGlobalModelInfo globalModel;
    
    public JSComponentResolver(final IGlobalModelInfo globalModel) {
        this.globalModel = globalModel;
    }
    
    public void addDescriptor(final JSFileDescriptor descriptor, final UIAResolver resolver) {
        // Registering a second descriptor under the same relative path replaces the first.
        descriptorMap.put(Util.getAssetRelativePathAsString(descriptor.getFile(), resolver), descriptor);
    }
    
    public  Map<IFile, List<ICustomContextPropertyInfo>> getContextProperties(final Map<IFile, List<QMLImportAsDescriptor>> importAsDescriptorMap,
            List<CustomComponentInfo> customComponents) {
        final Map<IFile, List<ICustomContextPropertyInfo>> result = new HashMap<IFile, List<ICustomContextPropertyInfo>>();
        for (final Map.Entry<IFile, List<QMLImportAsDescriptor>> entry :  importAsDescriptorMap.entrySet()) {
            result.put(entry.getKey(), resolveImportAsForComponent(entry.getValue()));
        }
        // The caller's list receives every component in the cache, including those created during
        // earlier calls.
        customComponents.addAll(componentMap.values());
        return result;
    }

    private List<ICustomContextPropertyInfo> resolveImportAsForComponent(List<QMLImportAsDescriptor> importAsList) {
        final List<ICustomContextPropertyInfo> result = new ArrayList<ICustomContextPropertyInfo>();
        for (final QMLImportAsDescriptor importDescriptor : importAsList) {
            final String path = importDescriptor.getName();
            // A component is created only for a path that is not yet cached and has a registered
            // descriptor. For example, two imports of "js/a.js" with a descriptor under that key
            // create one info and then reuse it.
            if (!componentMap.containsKey(path) && descriptorMap.containsKey(path)) {
                final JSFileDescriptor descriptor = descriptorMap.get(path);
                final JSComponentInfo info = descriptor.createComponentInfo(
                		globalModel != null ? globalModel.getComponentInfoOrNullForComponentID("#js::Function") : null);
                componentMap.put(path, info);
            }
            final JSComponentInfo info = componentMap.get(path);
            // Imports whose path has no registered descriptor produce no context property and are
            // skipped without notice.
            if (info != null) {
                result.add(new JSContextPropertyInfo(importDescriptor, info.getComponentID()));
            }
        }
        return result;
    }
}
