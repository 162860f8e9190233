package com.brarovia.tad.tools.qml.core.model;

/**
 * common functionality loosely shared/implemented by real nullable alias components and the artificial aliaes of
 * those real aliased components ( if some of the real component typeInfos have their aliases
 * collected and assigned to respective property declarations
 *
 */
public interface IBaseAliasedComponentInfo extends IBaseComponentInfo
{
}
