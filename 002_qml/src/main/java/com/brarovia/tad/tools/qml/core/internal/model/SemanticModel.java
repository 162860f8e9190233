/*
 * Holds the semantic side of a model: the root component, the AST identity it was built from, and
 * the current selection with its source ID and caret offset. Access checks are forwarded to the
 * MasterModel, and most getters log a read under one of four per-instance flags. Writes store the
 * new state, mark the matching flag dirty, and then call markUpToAnyFlag so the semanticAny flag
 * and the master model's own any-level marking follow. Selection setters drop components that are
 * not connected to this model and store nothing unless the source ID, the list or the caret offset
 * actually differs. Changes to the root component are delegated to WriteModelSetRootComponent.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.internal.model.semantic.Component;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.IDResolver;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.WriteModelSetRootComponent;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IModelVisitor;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class SemanticModel implements IModel, Dumper.Dumpable
{
    public static final String SELECTION_TEXT_CARET = "!text-caret!";

    private final MasterModel masterModel;
    private final IDResolver resolver;

    /**
     * Each flag is a distinct anonymous object, so flags are told apart by reference; toString
     * prefixes the owning model's string so logs and dumps show which model a flag belongs to.
     */
    private final IFlag semanticAnyFlag = new IFlag()
    {
        @Override
        public String toString()
        {
            return SemanticModel.this.toString() + ":semanticAny";
        }
    };

    private final IFlag directFlag = new IFlag()
    {
        @Override
        public String toString()
        {
            return SemanticModel.this.toString() + ":direct";
        }
    };

    private final IFlag selectionFlag = new IFlag()
    {
        @Override
        public String toString()
        {
            return SemanticModel.this.toString() + ":selection";
        }
    };

    private final IFlag hierarchyFlag = new IFlag()
    {
        @Override
        public String toString()
        {
            return SemanticModel.this.toString() + ":hierarchy";
        }
    };

    private IIdentity astIdentity;
    private Component rootComponent;
    private String selectionSourceID;

    /**
     * Starts empty and is only ever replaced as a whole in cleanupAndSetSelectedComponentListCore,
     * never modified in place here, so getSelectedComponentList can return it directly.
     */
    private List<IComponent> selectedComponentList = Collections.emptyList();
    private int caretOffset;

    SemanticModel(MasterModel masterModel)
    {
        this.masterModel = masterModel;
        this.resolver = new IDResolver(this);
    }

    @Override
    public MasterModel getContext()
    {
        return masterModel;
    }

    public IModelInfo getModelInfo()
    {
        return masterModel.getModelInfo();
    }

    public IModel getModel()
    {
        return this;
    }

    public IDResolver getIDResolver()
    {
        return resolver;
    }

    public void assertReadAccess()
    {
        masterModel.assertReadAccess();
    }

    public void assertReadAccessAndLog(IFlag flag)
    {
        masterModel.assertReadAccessAndLog(flag);
    }

    public void assertWriteAccess()
    {
        masterModel.assertWriteAccess();
    }

    /**
     * Marks the flag dirty only when cond is true, letting callers pass their own computed change
     * test in one call.
     */
    public void addDirty(boolean cond, IFlag flag)
    {
        if (cond) {
            masterModel.addDirty(flag);
        }
    }

    /**
     * The semanticAny flag is marked dirty before delegating, so the master model's any-level
     * marking includes this model's flag.
     */
    public void markUpToAnyFlag()
    {
        masterModel.addDirty(semanticAnyFlag);
        masterModel.markUpToAnyFlag();
    }

    public IFlag getSemanticAnyFlag()
    {
        return semanticAnyFlag;
    }

    public IFlag getDirectFlag()
    {
        return directFlag;
    }

    public IFlag getSelectionFlag()
    {
        return selectionFlag;
    }

    public IFlag getHierarchyFlag()
    {
        return hierarchyFlag;
    }

    /**
     * The model is always connected to itself, but the read is still logged under the direct flag
     * like the other getters.
     */
    public boolean isConnectedToModel()
    {
        assertReadAccessAndLog(directFlag);
        return true;
    }

    /**
     * The model has no owning atom, so this returns null.
     */
    public IAtom getOwner()
    {
        return null;
    }

    public IIdentity getASTIdentity()
    {
        assertReadAccessAndLog(directFlag);
        return astIdentity;
    }

    public Component getRootComponent()
    {
        assertReadAccessAndLog(directFlag);
        return rootComponent;
    }

    public String getSelectionSourceID()
    {
        assertReadAccessAndLog(selectionFlag);
        return selectionSourceID;
    }

    public IComponent getExactSingleSelectedComponent()
    {
        assertReadAccessAndLog(selectionFlag);
        // Returns null for zero or several selected components; with two selected, for example,
        // the result is null, not the first.
        return selectedComponentList.size() == 1 ? selectedComponentList.get(0) : null;
    }

    public List<IComponent> getSelectedComponentList()
    {
        assertReadAccessAndLog(selectionFlag);
        return selectedComponentList;
    }

    public void setSelectedComponents(String newSelectionSourceID, int newCaretOffset,
        IComponent... newSelectedComponents)
    {
        // Varargs overloads wrap the array with Arrays.asList and go through the Collection
        // overloads, where write access is asserted.
        setSelectedComponents(newSelectionSourceID, newCaretOffset, Arrays.asList(newSelectedComponents));
    }

    public void setSelectedComponents(String newSelectionSourceID, IComponent... newSelectedComponents)
    {
        setSelectedComponents(newSelectionSourceID, Arrays.asList(newSelectedComponents));
    }

    public void setSelectedComponents(String newSelectionSourceID, int newCaretOffset,
        Collection<IComponent> newSelectedComponentsList)
    {
        masterModel.assertWriteAccess();
        cleanupAndSetSelectedComponentListCore(newSelectionSourceID, newCaretOffset, newSelectedComponentsList);

    }

    public void setSelectedComponents(String newSelectionSourceID, Collection<IComponent> newSelectedComponentsList)
    {
        // check the write access of the model before do anything
        masterModel.assertWriteAccess();
        cleanupAndSetSelectedComponentListCore(newSelectionSourceID, newSelectedComponentsList);
    }

    /**
     * Derives the caret offset from the first component's AST start index; it stays 0 when the
     * collection is empty, its first element is null, or no AST element is found. Example: if the
     * first component's AST element starts at char 120, the caret offset becomes 120.
     */
    private void cleanupAndSetSelectedComponentListCore(
        String newSelectionSourceID,
        Collection<IComponent> newSelectedComponentsList)
    {
        // if newSelectedComponentsList holds at least one element, take the beginning of the first component
        // and use it as the caret offset

        int caretOffset = 0;

        // Only the first element matters, read through a fresh iterator.
        if (newSelectedComponentsList.iterator().hasNext()) {
            IComponent componentValue = newSelectedComponentsList.iterator().next();
            if (componentValue != null) {
                ASTElement astNode = getContext().getASTElementFor(componentValue);
                if (astNode != null) {
                    caretOffset = astNode.getStartCharIndex();
                }
            }
        }
        cleanupAndSetSelectedComponentListCore(newSelectionSourceID, caretOffset, newSelectedComponentsList);
    }

    private void cleanupAndSetSelectedComponentListCore(
        String newSelectionSourceID,
        int newCaretOffset,
        Collection<IComponent> newSelectedComponentsList)
    {
        // Keep only components that are connected to this model
        List<IComponent> newList = new ArrayList<>();
        for (IComponent node : newSelectedComponentsList) {
            // The instanceof test also filters out null entries, since null is never an instance
            // of any type.
            if (node instanceof IComponent) {
                // Components from another model or no longer connected are silently dropped rather
                // than rejected.
                if ((node.getModel() == this) && node.isConnectedToModel()) {
                    newList.add(node);
                }
            }
        }

        // optimization: don't follow up for unrelated changes
        if (!TypeUtil.equals(selectionSourceID, newSelectionSourceID)
            || !TypeUtil.equalsFirstLevelOfLists(selectedComponentList, newList)
            || (caretOffset != newCaretOffset)) {
            // The caret offset is compared too. A call that changes only the offset stores it and
            // marks the selection dirty.
            this.selectionSourceID = newSelectionSourceID;
            // Example: same source ID and same list but caret 5 changed to 9 still enters this
            // branch, stores 9 and marks the selection dirty.
            this.selectedComponentList = TypeUtil.immutableList(newList, IComponent.class);
            this.caretOffset = newCaretOffset;

            masterModel.addDirty(selectionFlag);

            markUpToAnyFlag();
        }
    }

    // ------------------------------------------------------------------------------
    // MASTER MODEL Integration
    // ------------------------------------------------------------------------------

    public boolean accept(IModelVisitor visitor)
    {
        assertReadAccess();
        // SKIP returns false so a surrounding traversal continues past this model without visiting
        // its root; ABORT returns true, which callers treat as stop.
        switch (visitor.visit(this)) {
            case SKIP:
                return false; // allow visitor to skip over the model
            case ABORT:
                return true;
        }

        // A true result from the root component means the visitor aborted, so the abort is
        // propagated without calling leave.
        if ((rootComponent != null) && rootComponent.accept(visitor)) {
            return true;
        }

        if (visitor.leave(this) == IModelVisitor.State.ABORT) {
            return true;
        }

        return false;
    }

    public <T> T accept(IAtomSelector<T> selector)
    {
        return selector.select(this);
    }

    /**
     * Re-runs the filter on the current selection so components disconnected during a write are
     * dropped. The list reference changes only when something was stored; then the selection is
     * set again without an explicit offset, so the caret moves to the AST start of the first
     * remaining component.
     */
    void postProcessAfterWriteAccess()
    {
        List<IComponent> oldList = selectedComponentList;
        cleanupAndSetSelectedComponentListCore(selectionSourceID, caretOffset, selectedComponentList);
        if (selectedComponentList != oldList) {
            cleanupAndSetSelectedComponentListCore(selectionSourceID, selectedComponentList);
        }
    }

    /**
     * Compares root and AST identity by reference. Example: same root and identity with
     * markUpToAnyFlagCriteria true marks only the hierarchy flag, then the any flags, and returns
     * true; the direct flag stays clean.
     */
    public boolean internalSet(boolean markUpToAnyFlagCriteria, IIdentity newASTIdentity, Component newRootComponent)
    {
        masterModel.assertWriteAccess();

        final boolean directChange = ((rootComponent != newRootComponent) || (astIdentity != newASTIdentity));

        final boolean anyChange = directChange || markUpToAnyFlagCriteria;

        astIdentity = newASTIdentity;

        rootComponent = newRootComponent;

        addDirty(directChange, directFlag);
        addDirty(markUpToAnyFlagCriteria, hierarchyFlag);

        if (anyChange) {
            markUpToAnyFlag();
        }

        return anyChange;
    }

    // ------------------------------------------------------------------------------
    // Structural Write Access
    // ------------------------------------------------------------------------------

    public void removeRootComponent()
    {
        // Delegates to WriteModelSetRootComponent.
        WriteModelSetRootComponent.performRemove(this);
    }

    public IComponent setRootComponent(IComponentInfo componentInfo)
    {
        return WriteModelSetRootComponent.performSet(this, componentInfo);
    }
    
    public IComponent setRootCustomComponent(String customComponent)
    {
        return WriteModelSetRootComponent.performSet(this, customComponent);
    }

    // ------------------------------------------------------------------------------

    public void dump(Dumper dumper)
    {
        // Prints the root, then the selection source ID and, indented, only selected entries that
        // are Component instances, then the ID resolver.
        masterModel.assertReadAccess();
        dumper.dump(rootComponent);
        dumper.printLine("Selection: " + selectionSourceID);
        dumper.indent();
        for (IComponent node : selectedComponentList) {
            if (node instanceof Component) { // hide implementation detail
                dumper.printLine(((Component) node).dumpComparable(dumper));
            }
        }
        dumper.unindent();

        dumper.dump(resolver);
    }

    @Override
    public String toString()
    {
        // Uses the identity hash in hex so two models with equal content still print differently.
        return "[Model:@" + TypeUtil.identityHexHashCode(this) + "]";
    }

    @Override
    public int getCaretOffset()
    {
        return caretOffset;
    }
}
