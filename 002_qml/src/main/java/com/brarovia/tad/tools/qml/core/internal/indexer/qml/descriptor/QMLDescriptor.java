package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import org.eclipse.core.resources.IFile;

abstract class QMLDescriptor implements IAtomInfo.ILink
{
	/**
	 * Name of the element
	 */
	protected String name;
	/**
	 * Description of the element
	 */
	private IDisplayDesc displayDesc;
    private boolean isTouched = false;
    /**
     * File that contains the element
     */
    private final IFile file;
	/**
	 * Offset of the element
	 */
	protected int offset;

	/**
	 * Creates a new element descriptor
	 * 
	 * @param newFile file that contains the element
	 * @param name name of the element
	 * @param displayDesc description of the element
	 */
	public QMLDescriptor(IFile newFile, String name,IDisplayDesc displayDesc)
	{
		// A null name is rejected here. Component descriptors rely on this and skip unnamed
		// members before construction.
		if (null == name)
		{
			throw new IllegalArgumentException();
		}
		
		this.file = newFile;
		this.name = name;
		this.displayDesc=displayDesc;
	}

	

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof QMLDescriptor)
		{
			QMLDescriptor ed = (QMLDescriptor) obj;
			// Equality is by name only, so two descriptors with the same name but a different
			// file, offset or comment are equal.
			if (Util.areEqual(this.name, ed.name))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return name != null ? name.hashCode() : 0;
	}

	/**
	 * Gets the name of the element
	 * 
	 * @return the name of the element
	 */
	public final String getName()
	{
		return this.name;
	}
	
	/**
     * Touch the element
     */
    protected final void touch()
	{
		this.isTouched = true;
	}
    
    /**
     * Get whether the element has been touched and reset it
     * 
     * @return if touched 
     */
    protected final boolean hasBeenTouched()
	{
		// This reads and clears the flag, so a second call returns false until touch() runs again.
		boolean b = this.isTouched;
		this.isTouched = false;
		return b;
	}

	public IAtomInfo.ILink getLink()
	{
		return this;
	}


	/**
	 * Gets the description of this element
	 * @return the description of this element
	 */
	public IDisplayDesc getDisplayDesc()
	{
		return displayDesc;
	}
	
	/**
	 * Updates the comment for this member
	 * 
	 * @param member the ast node of the member
	 * @param status status to be updated
	 */
	void updateComment(ASTQMLMember member, IndexedFile.UpdateStatus status)
	{
		String comment = ASTUtils.getResolvedBlockCommentForElement(member);
		// The description is replaced only if the resolved comment changed, and then listeners are
		// flagged. The new description keeps the name but has an empty short description.
		if (!this.displayDesc.getLongDesc().equals(comment))
		{
			this.displayDesc = new DisplayDesc(getName(), "", comment);
			status.setUpdateIsNeeded();
		}
	}

	@Override
	public int getOffset()
	{
		return offset;
	}

	@Override
	public int getLength()
	{
		// The length is that of the name, so the link covers just the identifier starting at
		// offset.
		return name != null ? name.length() : 0;
	}


	@Override
	public IFile getFile()
	{
		return file;
	}
	
	
}
