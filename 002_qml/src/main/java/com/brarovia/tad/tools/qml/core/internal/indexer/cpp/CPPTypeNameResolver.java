/*
 * Answers type-name lookups for the type repository using an indexer snapshot's global model, in
 * the context of an optional current component. A name is tried first as a QML component id,
 * directly and then prefixed with the module part of the current component's id. Only when that
 * fails is it tried as a C++ name.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info.CPPComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.TypeInfoRepository;

public class CPPTypeNameResolver implements TypeInfoRepository.TypeNameResolver {

        /**
         * May be null; module-relative lookup is then skipped.
         */
        private CustomComponentInfo component;
        private IndexerSnapshot is;
        
        public CPPTypeNameResolver(IndexerSnapshot is, CustomComponentInfo component) {
            this.is = is;
            this.component = component;
        }
    
		@Override
		public IComponentInfo getUnknownComponentInfo() {
            return is.getGlobalModelInfo().getUnknownComponentInfo();
        }

		@Override
		public IComponentInfo getComponentInfoOrNullForComponentID(String componentID) {
            return is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(componentID);
        }

		/**
		 * The QML interpretation wins when both would match.
		 */
		@Override
		public IComponentInfo getComponentInfoOrNullForQMLName(String name) {
            IComponentInfo cInfo = tryResolveAsQml(name);
            if (cInfo != null)
                return cInfo;
            cInfo = tryResolveAsCpp(name);
            return cInfo;
        }

        //Resolve as QML entity. e.g. TextArea
        private IComponentInfo tryResolveAsQml(String qmlName) {
            IComponentInfo cInfo = is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(qmlName);
            if (cInfo != null)
                return cInfo;
            if (component == null)
                return null;

            //Try to resolve using current component module name.
            int lidx = component.getComponentID().lastIndexOf("::");
            if (lidx > 0) {
                String cidcp = component.getComponentID().substring(0, lidx+2); // +2 for ::                             
                cInfo = is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(cidcp + qmlName);
            }
            return cInfo;
        }

        //Resolve as C++ entity. e.g. QString, CustomType
        private IComponentInfo tryResolveAsCpp(String cppName) {
            int lidx = cppName.lastIndexOf("::");
            String cidcp = null;
            if (lidx > 0) {
                cidcp = cppName.substring(0, lidx); 
            }
            // The C++ name exactly as given is tried as a component id first.
            IComponentInfo cInfo = is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(cppName);
            if (cInfo != null)
                return cInfo;
            // Without a C++ current component that has a namespace, lookup stops here with null.
            if (!(component instanceof CPPComponentInfo)) {
                return null;
            }
            CPPComponentInfo cppInfo = (CPPComponentInfo) component;
            if (cppInfo.getCppNamespace() == null) {
                return null;
            }
            cidcp = (cidcp == null) ? "" : cidcp;
            if (cidcp.startsWith("::")) {
                cidcp.replaceFirst("::", ""); //this will allow us to look in module-specific namespeaces
            }
            cidcp  = cppInfo.getCppNamespace() + cidcp;                     
            cInfo = (CPPComponentInfo) is.getGlobalModelInfo().getComponentInfoOrNullForComponentID(cppName);
            return cInfo;
        }
}
