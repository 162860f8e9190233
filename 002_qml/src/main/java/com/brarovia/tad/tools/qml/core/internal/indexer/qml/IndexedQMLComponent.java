/*
 * Keeps the parsed QML descriptor for one workspace QML file, plus the set of files named by its
 * aliased imports. reload reads and parses the file, then either builds the descriptor or updates
 * it in place, and then rebuilds the dependency set. getQMLDescriptor throws until a reload has
 * run, and delete clears the descriptor again. The methods that touch the descriptor are
 * synchronized on the instance.
 */
package com.brarovia.tad.tools.qml.core.internal.indexer.qml;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexer;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexerUtil;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileVisitor;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLFileDescriptor;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor.QMLImportAsDescriptor;
import com.brarovia.tad.tools.qml.core.model.ModelUtil;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Represents an indexed QML file
 * 
 */

public final class IndexedQMLComponent extends IndexedFile
{

	/**
	 * Creates a new indexed QML file
	 * 
	 * @param location the location of the QML file
	 */
	public IndexedQMLComponent(IFile location)
	{
		super(location);
	}

	@Override
	public Type getType()
	{
		return Type.COMPONENT;
	}
	
	private QMLFileDescriptor qmlDescr = null;
	
	/**
	 * Returns the QML descriptor of this file
	 * 
	 * @return the QML descriptor of this file; an error is raised if it was not computed yet
	 */
	public synchronized QMLFileDescriptor getQMLDescriptor()
	{
		if (qmlDescr == null)
		{
			throw QMLLogger.error("QML descriptor is not resolved yet.");
		}
		return qmlDescr;
	}

	@Override
	public boolean accept(FileVisitor visitor)
	{
		// Only ABORT yields true. SKIP and any other result return false, so the caller only stops
		// when the visitor asks to abort.
		switch (visitor.visit(this))
		{
		case SKIP:
			return false;
		case ABORT:
			return true;
		default:
			return false;
		}
	}
	

	@Override
	public synchronized void reload(UpdateStatus status,UIAResolver resolver) throws IOException,
			CoreException
	{
		// load may strip carriage returns first, so the parser and the descriptor see the same
		// text.
		String content = load(file).toString();
		List<ASTParserError> parseErrors = new ArrayList<ASTParserError>(4);
		ASTQML qml = ModelUtil.parseQML(parseErrors, ASTUtils.createStringParserContext(content));

		// The first reload builds the descriptor with the resolver. Later reloads update that same
		// object instead of replacing it.
		if (qmlDescr == null)
		{
			qmlDescr = new QMLFileDescriptor(resolver,file, qml, content, status);
		}
		else
		{
			qmlDescr.update(qml, content, status);
		}
		updateDependencySet(qmlDescr.getImportAsList());
	}
	
	private void updateDependencySet(List<QMLImportAsDescriptor> importAsList)
	{
		// The set is replaced on every call, so an import removed from the file drops out. If the
		// project has no local location, the set stays empty.
		dependencySet = new HashSet<IFile>(); 
		IPath projectPath = getFile().getProject().getLocation();
		if (projectPath == null) return;
		
		for (QMLImportAsDescriptor ia: importAsList)
		{
			IContainer parent = ia.getLink().getFile().getParent();
			try
			{
				// Each import name is resolved against the folder of the file its link points to.
				// For example, "lib/Foo.qml" linked from folder ui gives ui/lib/Foo.qml. Names
				// that make an invalid path throw and are skipped.
				IFile file = parent.getFile(new Path(ia.getName()));
				if (file != null)
				{
					dependencySet.add(file);
				}
			}
			catch (IllegalArgumentException e)
			{
			}
		}		
	}
	
	@Override
	public synchronized void delete(UpdateStatus status)
	{
		if (qmlDescr != null)
		{
			// An update is flagged only if the removed descriptor had a root identifier.
			if (!qmlDescr.isEmpty()) status.setUpdateIsNeeded();			
			qmlDescr = null;
		}
	}

	@Override
	public synchronized boolean move(IFile moveTo, UpdateStatus status,UIAResolver res)
	{
		// A target that is not a QML component file returns false and leaves this entry unchanged.
		if (FileIndexerUtil.isQMLComponentFile(moveTo))
		{
			super.move(moveTo, status,res);
			qmlDescr.updateLocation(moveTo, status, res);
			return true;
		}
		return false;
	}

	@Override
	public String dump()
	{
		if (qmlDescr == null)
		{
			// Before the first reload, the dump falls back to the plain file output.
			return super.dump();
		}
		StringBuilder sb = new StringBuilder();

		sb.append(this.file.toString());
		sb.append('\n');
		qmlDescr.dump(sb, new StringBuilder("\t"));
		return sb.toString();
	}


	/**
	 * Reads a text file
	 * 
	 * @param file the file to read
	 * @return the contents of the file
	 * @throws IOException on error
	 */
	protected static StringBuilder load(IFile file) throws IOException
	{
		StringBuilder sb = IndexedFile.load(file);
		try
		{
			// Carriage returns are removed only when the project carries this persistent property.
			// A CoreException leaves the text as read. The loop runs backwards so that each
			// deletion does not shift the indices still to be checked.
			if (null != file.getProject().getPersistentProperty(FileIndexer.NAME_FIXED_STATIC_MODEL_INFO))
			{
				/* delete the Windows newline characters '\r' */
				for (int i = sb.length() - 1; i >= 0; i--)
				{
					if (sb.charAt(i) == '\r')
						sb.deleteCharAt(i);
				}
			}
		}
		catch (CoreException e)
		{
		}

		return sb;
	}
}
