/*
 * Turns parsed C++ file descriptors into custom QML component infos. Descriptors are collected
 * first. resolve() then runs four steps over shared maps: it keeps the newest descriptor per name,
 * flattens each class's base-class chain, links property types to known components, and builds
 * infos from registrations, context properties and types reached through properties. Names are
 * looked up in the enclosing namespaces from innermost outward, then as global and bare names.
 * getContextProperties and getPaletteItems read state that resolve() leaves behind, so they are
 * complete only after it has run.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp;

import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.CustomComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.base.info.ICustomContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPComponentDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPContextPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPFunctionDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPPropertyDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPRegisteredTypeDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPSignalDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.descriptor.CPPSlotDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info.CPPComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.indexer.cpp.info.CPPContextPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.IPaletteItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

public class CPPComponentResolver {

	/**
	 * Filled only by addDescriptor and read only by fillMaps.
	 */
	private final List<CPPFileDescriptor> cppFileDescriptors = new ArrayList<CPPFileDescriptor>();
	/**
	 * The list resolve() returns; each run of resolve() appends to this same instance.
	 */
	private final List<CustomComponentInfo> customComponents = new ArrayList<CustomComponentInfo>();
	
    /**
     * Keyed by the id from createComponentId. When two files declare the same id, the descriptor
     * with the later timestamp is kept; on equal timestamps the one added later replaces the
     * earlier.
     */
    private final Map<String, CPPComponentDescriptor> componentMap = new HashMap<String, CPPComponentDescriptor>();
    /**
     * Keyed by QML name, with the same newest-timestamp rule as componentMap.
     */
    private final Map<String, CPPRegisteredTypeDescriptor> registrationMap = new HashMap<String, CPPRegisteredTypeDescriptor>();
    /**
     * Using namespaces of the file that held each kept registration; these become the lookup
     * scopes for that registration's C++ name.
     */
    private final Map<CPPRegisteredTypeDescriptor, List<String>> registrationUsingMap = new HashMap<CPPRegisteredTypeDescriptor, List<String>>();
    /**
     * Flattened descriptors built by resolveInheritance, under the same ids as componentMap. Every
     * later lookup goes through this map, so found descriptors carry inherited members.
     */
    private final Map<String, CPPComponentDescriptor> resolvedComponentMap = new HashMap<String, CPPComponentDescriptor>();
    /**
     * Component info id for each context property whose type resolved; getContextProperties
     * reports it in place of the declared type.
     */
    private final Map<CPPContextPropertyDescriptor, String> contextPropComponentIdMap = new HashMap<CPPContextPropertyDescriptor, String>();
    /**
     * Every context property with a non-null type, mapped to its file's using namespaces. The key
     * set also decides which context properties getContextProperties returns.
     */
    private final Map<CPPContextPropertyDescriptor, List<String>> contextPropUsingMap = new HashMap<CPPContextPropertyDescriptor, List<String>>();
    

    /**
     * Matches template types whose outer name contains "List". Group 1 is the container and group
     * 2 the element type, so "QList<Foo>" gives "QList" and "Foo".
     */
    private static Pattern LIST_PATTERN = Pattern.compile("(.*List.*)<(.*)>");

    /**
     * Property to the component descriptor of its type, or of its element type for list types.
     * Filled by resolveProperties; properties with unresolved types have no entry.
     */
    private final Map<CPPPropertyDescriptor, CPPComponentDescriptor> propertyTypeMap = new HashMap<CPPPropertyDescriptor, CPPComponentDescriptor>();
    /**
     * Filled only for components that have a QML registration.
     */
    private final List<IPaletteItemInfo> customPaletteItems = new ArrayList<IPaletteItemInfo>();
    
    /**
     * Must be called before resolve(); fillMaps reads the collected descriptors only when
     * resolve() runs.
     */
    public void addDescriptor(CPPFileDescriptor descriptor) {
        cppFileDescriptors.add(descriptor);
    }

        
	/**
	 * The order is required because each step reads maps that the one before filled: componentMap
	 * feeds inheritance, resolvedComponentMap feeds property linking, and all of them feed
	 * registration.
	 */
	public List<CustomComponentInfo> resolve() {
        fillMaps();
        resolveInheritance();
        resolveProperties();
        resolveRegistrations();
        return customComponents;
	}
        
    
    /**
     * Builds the first-level lookup maps from every descriptor, keeping only the newest
     * registration per QML name and the newest component per id.
     */
    private void fillMaps() {
        
        for (CPPFileDescriptor fileDescriptor : cppFileDescriptors) {
            for (CPPRegisteredTypeDescriptor registrationDescriptor : fileDescriptor.getRegisteredTypeDescriptors()) {
                if (registrationMap.containsKey(registrationDescriptor.getQMLName())) {
                    CPPRegisteredTypeDescriptor oldRegistrationDescriptor = registrationMap.get(registrationDescriptor.getQMLName());
                    // An older registration never replaces a newer one already in the map.
                    if (oldRegistrationDescriptor.getTimestamp().after(registrationDescriptor.getTimestamp())) {
                        continue;
                    }
                }
                registrationMap.put(registrationDescriptor.getQMLName(), registrationDescriptor);
                // Stored per registration so its C++ name is later resolved in the scope of the
                // file that registered it.
                registrationUsingMap.put(registrationDescriptor, fileDescriptor.getUsingNamespaces());
            }
            
            for (CPPComponentDescriptor cppDescriptor : fileDescriptor.getComponentDescriptors()) {
                // Ids are namespace-qualified, e.g. namespace "a" and class "Foo" give "a::Foo",
                // so same-named classes in different namespaces stay apart.
                String id = createComponentId(cppDescriptor.getNamespace(), cppDescriptor.getCppName());
                if (componentMap.containsKey(id)) {
                    CPPComponentDescriptor oldCppDescriptor = componentMap.get(id);
                    if (oldCppDescriptor.getTimestamp().after(cppDescriptor.getTimestamp())) {
                        continue;
                    }
                }
                componentMap.put(id, cppDescriptor);
            }
            
            // Context properties are keyed by the descriptor itself, so entries from different
            // files never replace each other.
            for (CPPContextPropertyDescriptor contextPropertyDescriptor : fileDescriptor.getContextPropertyDescriptors()) {
                //skip unknown context properties
                if (contextPropertyDescriptor.getType() == null)
                    continue; 
                //TODO: Do we need to compare timestamps like for other maps?
                contextPropUsingMap.put(contextPropertyDescriptor, fileDescriptor.getUsingNamespaces());
            }
        }
    }
    /**
     * Joins namespace and name with "::" unless the name already starts with "::" or the namespace
     * is null or empty. For example ("a::b","Foo") gives "a::b::Foo", ("::","Foo") gives "::Foo",
     * (null,"Foo") gives "Foo" and ("a","::Foo") gives "::Foo".
     */
    private String createComponentId(String namespace, String name) {
        String id = name;
        if (namespace != null && !namespace.isEmpty()) {
            if (!id.startsWith("::")) {
                id = namespace.equals("::") ? "::" + name : namespace + "::" + name;
            }
        }
        return id;
    }

    /**
     * Lists every enclosing namespace prefix, innermost first, and skips empty segments so a
     * leading "::" is ignored. For example "::a::b" splits into "", "a", "b" and yields
     * ["a::b","a"]. Null or empty input yields an empty list. The global scope is not included
     * because findComponentWithUsigNamespace tries it separately.
     */
    private List<String> createNestedNamespaces(String namespace) {
        if (namespace == null)
            return Collections.emptyList();
        String[] elements = namespace.split("::");
        List<String> result = new ArrayList<String>();
        String current = "";
        for (int i = 0; i < elements.length; ++i) {
            if (!elements[i].isEmpty()) {
                if (!current.isEmpty())
                    current += "::";
                current += elements[i];
                result.add(current);
            }
        }
        Collections.reverse(result);
        return result;
    }
    /**
     * For each component, walks the base-class chain and appends each ancestor's properties,
     * functions, signals and slots after the component's own. Each base name is resolved in the
     * starting component's namespaces, not the base's own. The stored base name is the first one
     * that could not be found. For example, with C : B, B : A and A : QObject, where only A and B
     * are known, C gets C+B+A members and base "QObject".
     */
    private void resolveInheritance() {
        for (CPPComponentDescriptor c : componentMap.values()) {
            
            IFile file = c.getFile();
            int offset = c.getOffset();
            int length = c.getLength();
            String namespace = c.getNamespace();
            List<String> namespaces = createNestedNamespaces(namespace);
            String cppName = c.getCppName();
            String id = createComponentId(namespace, cppName);
            String cppBaseName = c.getCppBaseName();
            // These are copies, so adding inherited members leaves the descriptors in componentMap
            // unchanged.
            List<CPPPropertyDescriptor> properties = new ArrayList<CPPPropertyDescriptor>(c.getProperties());
            List<CPPFunctionDescriptor> functions = new ArrayList<CPPFunctionDescriptor>(c.getFunctions());
            List<CPPSignalDescriptor> signals = new ArrayList<CPPSignalDescriptor>(c.getSignals());
            List<CPPSlotDescriptor> slots = new ArrayList<CPPSlotDescriptor>(c.getSlots());
            // Every component reached so far is in this set. A chain that leads back to one ends
            // with base name "#qml::Unknown" and keeps the members gathered so far.
            Set<CPPComponentDescriptor> visitedSet = new HashSet<CPPComponentDescriptor>();
            visitedSet.add(c);
            // Lookups use componentMap, so bases are the unflattened descriptors and their members
            // are added one level at a time.
            CPPComponentDescriptor pc = findComponentWithUsigNamespace(cppBaseName, namespaces, componentMap);
            while (pc != null) {
                if (visitedSet.contains(pc)) {
                    cppBaseName = "#qml::Unknown";
                    break;
                }
                visitedSet.add(pc);
                
                cppBaseName = pc.getCppBaseName();
                properties.addAll(pc.getProperties());
                functions.addAll(pc.getFunctions());
                signals.addAll(pc.getSignals());
                slots.addAll(pc.getSlots());
                pc = findComponentWithUsigNamespace(cppBaseName, namespaces, componentMap);
            }
            // Stored under the same id as in componentMap, so later lookups of this class by id
            // find the flattened version.
            resolvedComponentMap.put(id, new CPPComponentDescriptor(file, offset, length, namespace, cppName, cppBaseName, properties, functions, signals, slots));
        }
    }

    /**
     * Links each property of every flattened component to the component named by its trimmed type.
     * For list types like QList<Foo>, the element type Foo is looked up instead of the container.
     */
    private void resolveProperties() {
        for (CPPComponentDescriptor c : resolvedComponentMap.values()) {
            String namespace = c.getNamespace();
            List<String> namespaces = createNestedNamespaces(namespace);

            for (CPPPropertyDescriptor property : c.getProperties()) {
                // Trimmed before matching, so LIST_PATTERN and the id lookups see the cleaned type
                // text.
                String type = Util.trimType(property.getType());
                Matcher matcher = LIST_PATTERN.matcher(type);
                if (matcher.matches()) {
                    CPPComponentDescriptor pc = findComponentWithUsigNamespace(matcher.group(2), namespaces, resolvedComponentMap);
                    if (pc != null) {
                        propertyTypeMap.put(property, pc);
                    }
                }
                else {
                    CPPComponentDescriptor pc = findComponentWithUsigNamespace(type, namespaces, resolvedComponentMap);
                    if (pc != null) {
                        propertyTypeMap.put(property, pc);
                    }
                }
            }
        }
    }
    /**
     * Tries, in order, each given scope (first hit wins), then the global "::name", then the bare
     * name. For example, "Foo" with scopes ["a::b","a"] tries "a::b::Foo", "a::Foo", "::Foo" and
     * "Foo". A name that already starts with "::" is the same id at every step. Returns null when
     * nothing matches.
     */
    private CPPComponentDescriptor findComponentWithUsigNamespace(String name, List<String> usedNamespaces, Map<String, CPPComponentDescriptor> map) {
        CPPComponentDescriptor cppDescriptor = null;
        for (String namespace : usedNamespaces) {
            String id = createComponentId(namespace, name);
            if (map.containsKey(id)) {
                cppDescriptor = map.get(id);
                break;
            }
        }
        if (cppDescriptor == null) {
            String id = createComponentId("::", name);
            if (map.containsKey(id)) {
                cppDescriptor = map.get(id);
            }
        }
        if (cppDescriptor == null) {
            String id = name;
            if (map.containsKey(id)) {
                cppDescriptor = map.get(id);
            }
        }
        return cppDescriptor;
    }
    
    /**
     * Records why a component is exposed. Each constructor sets only one source: a registration
     * list, a property or a context property. resolveRegistrations checks the registration list
     * first, then the context property, and otherwise uses the property.
     */
    static class ResolutionRecord {
        String componentId;
        List<CPPRegisteredTypeDescriptor> registrationDescriptors;
        CPPPropertyDescriptor propertyDescriptor;
        CPPContextPropertyDescriptor contextPropertyDescriptor;
        ResolutionRecord(String componentId, CPPRegisteredTypeDescriptor registrationDescriptor) {
            this.componentId = componentId;
            registrationDescriptors = new ArrayList<CPPRegisteredTypeDescriptor>();
            registrationDescriptors.add(registrationDescriptor);
        }
        
        ResolutionRecord(String componentId, CPPPropertyDescriptor propertyDescriptor) {
            this.componentId = componentId;
            this.propertyDescriptor = propertyDescriptor;
        }
        
        ResolutionRecord(String componentId, CPPContextPropertyDescriptor contextPropertyDescriptor) {
            this.componentId = componentId;
            this.contextPropertyDescriptor = contextPropertyDescriptor;
        }
    }
    
    /**
     * Builds one record per component in three stages: QML registrations, then context properties,
     * then types reached through properties. It then turns each record into a component info.
     */
    private void resolveRegistrations() {
        
        Map<CPPComponentDescriptor, ResolutionRecord> resolvedDescriptors = new HashMap<CPPComponentDescriptor, ResolutionRecord>();
        for (CPPRegisteredTypeDescriptor registration : registrationMap.values()) {
            CPPComponentDescriptor cppDescriptor = findComponentWithUsigNamespace(registration.getCPPName(), registrationUsingMap.get(registration), resolvedComponentMap);
            if (cppDescriptor != null) {
                // Several QML names registered for one C++ class are gathered in a single record,
                // so they yield one info.
                if (resolvedDescriptors.containsKey(cppDescriptor)) {
                    resolvedDescriptors.get(cppDescriptor).registrationDescriptors.add(registration);
                }
                else {
                    ResolutionRecord cInfo = new ResolutionRecord(cppDescriptor.getComponentInfoId(), registration);
                    resolvedDescriptors.put(cppDescriptor, cInfo);
                }
            }
        }

        //Then context properties
        for (CPPContextPropertyDescriptor contextProp : contextPropUsingMap.keySet()) {
            String type = contextProp.getType();
            // A context property marked as this is qualified with its namespace before lookup.
            if (contextProp.isThis() && contextProp.getNamespace() != null)
                type = contextProp.getNamespace() + "::" + contextProp.getType();
            CPPComponentDescriptor cppDescriptor = findComponentWithUsigNamespace(type, contextPropUsingMap.get(contextProp), resolvedComponentMap);
            if (cppDescriptor != null) {
               // A component already recorded keeps its record, which may be a registration; the
               // context property only learns its id.
               ResolutionRecord ci = resolvedDescriptors.get(cppDescriptor);
               if (ci == null)
               {
                   ci = new ResolutionRecord(cppDescriptor.getComponentInfoId(), contextProp);
                   resolvedDescriptors.put(cppDescriptor, ci);
               }

               contextPropComponentIdMap.put(contextProp, ci.componentId);
            }
        }
        
        // Repeats until a pass records nothing new. A property whose type component is not yet
        // recorded adds that component, and the next pass scans that component's properties too,
        // so components reached only through chains of properties are included. Each component is
        // added at most once, so the loop ends.
        int added = 0;
        do {
            added = 0;
            List<CPPComponentDescriptor> descriptors = new ArrayList<CPPComponentDescriptor>(resolvedDescriptors.keySet());
            for (CPPComponentDescriptor descriptor :descriptors) {
                for (CPPPropertyDescriptor prop : descriptor.getProperties()) {
                    CPPComponentDescriptor typeDescr = propertyTypeMap.get(prop);
                    if (typeDescr != null) {
                        String componentId;
                        if (resolvedDescriptors.containsKey(typeDescr)) {
                            componentId = resolvedDescriptors.get(typeDescr).componentId;
                        }
                        else {
                            componentId = typeDescr.getComponentInfoId();
                            ResolutionRecord ci = new ResolutionRecord(componentId, prop);
                            resolvedDescriptors.put(typeDescr, ci);
                            ++added;
                        }
                        // Runs on every pass for each linked property. Rewriting is repeatable
                        // because the same id lands in the same place each time.
                        substitutePropertyType(prop, componentId);
                    }
                }
            }
        } while (added != 0);
        Set<String> idSet = new HashSet<String>();
        for (CPPComponentDescriptor descriptor :resolvedDescriptors.keySet()) {
            ResolutionRecord record = resolvedDescriptors.get(descriptor);
            // The kind of info follows the record's source; only registered components also
            // produce a palette item.
            if (record.registrationDescriptors != null) {
                CPPComponentInfo cInfo = descriptor.createComponentInfo(record.registrationDescriptors);
                if (!idSet.contains(cInfo.getComponentID())) {
                    customComponents.add(cInfo);
                    customPaletteItems.add(cInfo.getPaletteInfo());
                }
            }
            else if (record.contextPropertyDescriptor != null) {
                CPPComponentInfo cInfo = descriptor.createComponentInfo(record.contextPropertyDescriptor);
                if (!idSet.contains(cInfo.getComponentID())) {
                    customComponents.add(cInfo);
                }
            }
            else {
                CPPComponentInfo cInfo = descriptor.createComponentInfo(record.propertyDescriptor);
                if (!idSet.contains(cInfo.getComponentID())) {
                    customComponents.add(cInfo);
                }
            }
        }
    }
    
    /**
     * Puts the component id in place of the type and keeps a list container. For example,
     * "QList<Foo>" with id "X" becomes "QList<X>", while a non-list type such as "Foo" becomes
     * just "X".
     */
    private void substitutePropertyType(CPPPropertyDescriptor property, String componentId) { //componentInfoId
        Matcher matcher = LIST_PATTERN.matcher(property.getType());
        if (matcher.matches()) {
            property.setType(String.format("%s<%s>", matcher.group(1), componentId));
        }
        else {
            property.setType(componentId);
        }
    }

    /**
     * Returns one info per context property kept by fillMaps. The type is the resolved component
     * id when resolveRegistrations found one, otherwise the declared type.
     */
    public List<ICustomContextPropertyInfo> getContextProperties() {
        List<ICustomContextPropertyInfo> result = new ArrayList<ICustomContextPropertyInfo>(contextPropUsingMap.size());
       
        for (CPPContextPropertyDescriptor property : contextPropUsingMap.keySet()) {
            List<String> usingNamespaces = contextPropUsingMap.get(property);
            String type = property.getType();
            if (contextPropComponentIdMap.containsKey(property)) {
                type = contextPropComponentIdMap.get(property);
            }
            result.add(new CPPContextPropertyInfo(property, type, usingNamespaces));
        }
        
        return result;
    }
    /**
     * Returns the internal list itself, which resolve() fills.
     */
    public List<IPaletteItemInfo> getPaletteItems() {
        return customPaletteItems;
    }
}
