/*
 * Acts as a CDT binding tagger that never writes a tag: it returns null for every binding.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.cpp;

import com.brarovia.tad.tools.qml.QMLAPI;

import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.dom.ast.tag.IBindingTagger;
import org.eclipse.cdt.core.dom.ast.tag.ITag;
import org.eclipse.cdt.core.dom.ast.tag.ITagWriter;

public class BindingTagger implements IBindingTagger {

	@Override
	public ITag process(ITagWriter tagWriter, IBinding binding, IASTName ast) {
		// A typedef seen by the indexer can change how C++ type names resolve, so each one
		// schedules a C index update.
		if (binding instanceof ITypedef) {
			QMLAPI.getFileIndexerManager().scheduleCIndexUpdate();
		}
		return null;
	}
    
}
