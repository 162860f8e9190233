/*
 * Runs every validator contributed through an extension point against the master model, together
 * with the indexer annotations, and keeps the resulting annotations as an immutable list. Readers
 * get that list through getAnnotationList, which needs read access and records the list's flag in
 * a running flag logger. When a validation yields a list that differs from the old one, the flag
 * is marked dirty in the current change tracker, so listeners of that access are told the
 * annotations changed.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ValidatorModel {
    /**
     * Its identity stands for the annotation list in dirty-marking and flag logging; toString only
     * joins this model's string with a suffix.
     */
    private final IFlag annotationListFlag = new IFlag() {
        @Override
        public String toString() {
            return ValidatorModel.this.toString() + ":annotationList";
        }
    };

    private final MasterModel masterModel;

    /**
     * Created once in the constructor and not changed afterwards.
     */
    private final List<ISemanticAnnotation.Validator> validatorList;

    /**
     * Accessed after validation. Changes when recognized list of annotation changes.
     */
    private List<ISemanticAnnotation> annotationList = Collections.emptyList();

    public ValidatorModel(MasterModel masterModel) {
        this.masterModel = masterModel;
        this.validatorList = TypeUtil.immutableList(createValidatorList(), ISemanticAnnotation.Validator.class);
    }

    /**
     * Instantiates the class attribute of each element registered for the extension point; objects
     * that are not Validators are dropped without a message, and one CoreException aborts the
     * whole load, so the constructor fails with it.
     */
    private static Collection<? extends ISemanticAnnotation.Validator> createValidatorList() {
        List<ISemanticAnnotation.Validator> result = new ArrayList<>();
        IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "com.brarovia.tad.tools.qml.core.model.validator"); //$NON-NLS-1$
        try {
            for (IConfigurationElement e : config) {
                Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
                if (o instanceof ISemanticAnnotation.Validator) {
                    result.add((ISemanticAnnotation.Validator) o);
                }
            }
            return result;
        } catch (CoreException e1) {
            throw QMLLogger.error(e1);
        }
    }

    /**
     * Validates the model by calling provided validators and stores list of
     * returned annotations. Performs dirty-marking for annotations.
     */
    public void validate() {
        final List<ISemanticAnnotation> newAnnotationList = new ArrayList<>();
        // Validators only add to newAnnotationList through this collector; the stored list is
        // untouched until all have run.
        ISemanticAnnotation.Collector annotationCollector = new ISemanticAnnotation.Collector() {
            @Override
            public void add(ISemanticAnnotation annotation) {
                newAnnotationList.add(annotation);
            }
        };

        for (ISemanticAnnotation.Validator validator : validatorList) {
            validator.validate(masterModel, annotationCollector);
        }

        // add annotations for indexer exceptions
        masterModel.appendIndexerAnnotations(annotationCollector, false);

        // Write access is checked only after collecting, right before the stored list is replaced
        // and flags are marked.
        masterModel.assertWriteAccess();
        List<ISemanticAnnotation> oldAnnotationList = annotationList;
        this.annotationList = TypeUtil.immutableList(newAnnotationList, ISemanticAnnotation.class);
        // Dirty-marking happens only when the lists differ as TypeUtil compares them, so
        // re-validating an unchanged model adds no dirty flag.
        if (!TypeUtil.equalsFirstLevelOfLists(oldAnnotationList, annotationList)) {
            masterModel.addDirty(annotationListFlag);
            masterModel.markUpToAnyFlag();
        }
    }

    public IFlag getAnnotationListFlag() {
        return annotationListFlag;
    }

    /**
     * Returns list of current annotations.
     */
    public List<ISemanticAnnotation> getAnnotationList() {
        // Logging the flag lets a running flag logger record that the caller depends on the
        // annotation list.
        masterModel.assertReadAccessAndLog(annotationListFlag);
        return annotationList;
    }

}
