package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

/**
 * Defines a holder for paint as defined in the UI config.
 */
public final class PaintHolder
{    
    /**
     * Suffix appended to an indirect reference in toString, e.g. "AppName.imagePaint".
     */
    public static final String PROP_IMAGE_PAINT = "imagePaint"; //$NON-NLS-1$

    /**
     * Kind of this holder.
     */
    private final Kind kind;

    /**
     * Kind of the system paint in case this holder defines a system paint.
     */
    private final SystemPaintKind systemKind;

    /**
     * Reference string for an indirect reference paint(e.g. "AppName").
     */
    private final String indirectReferenceString;

    /**
     * Kind of possible paint values.
     */
    public enum Kind
    {
        SYSTEM_PAINT,
        INDIRECT_REFERENCE,
    }


    /**
     * Kinds of system paint.
     */
    public enum SystemPaintKind
    {
        DefaultText,
        ContainerBackground,
    }


    /**
     * Constructor: Creating a system paint.
     * @param systemKind Kind of the system paint.
     */
    public PaintHolder(SystemPaintKind systemKind)
    {
        // systemKind may be null here. isValid then reports false, and toString gives
        // "Paint.null".
        this.kind = Kind.SYSTEM_PAINT;
        this.systemKind = systemKind;
        this.indirectReferenceString = null;
    }

    /**
     * Constructor: Creating an indirect paint reference.
     * @param indirectReference String defining the reference (e.g. "@something", "AppName").
     */
    public PaintHolder(String indirectReference)
    {
        // The reference may be null. isValid then reports false, and toString starts with "null".
        this.kind = Kind.INDIRECT_REFERENCE;
        this.systemKind = null;
        this.indirectReferenceString = indirectReference;
    }

    /**
     * @return Kind of this holder.
     */
    public Kind getKind()
    {
        return kind;
    }

    /**
     * @return Kind of the system paint in case this holder defines a system paint.
     */
    public SystemPaintKind getSystemKind()
    {
        return systemKind;
    }

    /**
     * @return Reference string for an indirect reference paint.
     */
    public String getIndirectReferenceString()
    {
        return indirectReferenceString;
    }

    @Override
    public int hashCode()
    {
        int result = (kind != null) ? kind.hashCode() : 0;
        // Both constructors set kind, so it is never null. A new Kind must be added to hashCode,
        // equals, toString and isValid.
        switch (kind)
        {
            case SYSTEM_PAINT:
                result = 31*result + ((systemKind != null) ? systemKind.hashCode() : 0);
                break;
            case INDIRECT_REFERENCE:
                result = 31*result + ((indirectReferenceString != null) ? indirectReferenceString.hashCode() : 0);
                break;
            default:
                throw QMLLogger.error("Unknown PaintHolder.Kind: " + kind); //$NON-NLS-1$
        }
        
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;        
        if (!(obj instanceof PaintHolder))
            return false;
        
        PaintHolder that = (PaintHolder)obj;
        // Differing kinds are never equal, so the switch below only compares holders of the same
        // kind.
        if (this.kind != that.getKind())
            return false;
        
        switch (kind)
        {
            case SYSTEM_PAINT:
                // Enum identity comparison; two null system kinds also count as equal.
                if (this.systemKind == that.getSystemKind())
                    return true;            
                break;
            case INDIRECT_REFERENCE:
                return TypeUtil.equals(this.indirectReferenceString, that.getIndirectReferenceString());
            default:
                throw QMLLogger.error("Unknown PaintHolder.Kind: " + kind); //$NON-NLS-1$
        }
        return false;
    }

    @Override
    public String toString()
    {
        switch (kind)
        {
            case SYSTEM_PAINT:
                // For example, "Paint.DefaultText".
                return "Paint." + systemKind; //$NON-NLS-1$
            case INDIRECT_REFERENCE:
                return indirectReferenceString + "." + PROP_IMAGE_PAINT; //$NON-NLS-1$
            default:
                throw QMLLogger.error("Unknown PaintHolder.Kind: " + kind); //$NON-NLS-1$
        }       
    }

    /**
     * Returns true if this PaintHolder is valid.<br>
     * This means that it is associated with an indirect reference or a system paint.
     * 
     * @return True if this PaintHolder is valid.
     */
    public boolean isValid()
    {
        switch (kind)
        {
            case INDIRECT_REFERENCE:
                return indirectReferenceString != null;
            case SYSTEM_PAINT:
                return systemKind != null;
            default:
                // Unlike the other switches, an unknown kind here yields false instead of
                // throwing.
                return false;
        }
    }

}
