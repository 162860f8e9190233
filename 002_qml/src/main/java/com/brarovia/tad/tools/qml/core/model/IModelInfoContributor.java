/*
 * A contributor supplies one factory. The factory is asked for an adapter once per component info,
 * and postValidate runs afterwards over the full list. Only postValidate therefore sees every
 * component info at once.
 */
package com.brarovia.tad.tools.qml.core.model;

import java.util.List;

/**
 * Contributed through the extension point com.brarovia.tad.tools.qml.core.modelinfo.contributor;
 * attaches adapters to the component infos of the static model info.
 */
public interface IModelInfoContributor {

    public IFactory createModelInfoAdapterFactory();

    public interface IFactory {

        /**
         * Returns an adapter for the component info (fetched later by ComponentInfo.getAdapter), or
         * null.
         */
        public Object createAdapterForComponentInfo(IComponentInfo componentInfo);

        /**
         * Called once all component infos are built.
         */
        public void postValidate(List<? extends IComponentInfo> componentInfoList);
    }
}
