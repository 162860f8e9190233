package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

/**
 * Pairs a number with the kind that decides how it prints; equality and hashing use both the kind
 * and the exact double value.
 */
public final class NumberHolder
{   
    public static final String METHOD_SDU= "sdu";
    public static final String METHOD_DU = "du";
    public static final String METHOD_PX = "px";
    public static final String METHOD_DDU = "ddu";

    public static final String PROP_UI = "ui";

    
    /**
     * Kind of this holder.
     */
    private final NumberKind kind;

    /**
     * Number as a double.
     */
    private final double number;



    public enum NumberKind
    {

        /**
         * NUMBER has no method name, so it prints as a bare number. The other kinds print as a
         * call on "ui" with their method name.
         */
        NUMBER(false, null), UI_SDU_NUMBER(true, METHOD_SDU), UI_DU_NUMBER(true, METHOD_DU), UI_PX_NUMBER(true, METHOD_PX),UI_DDU_NUMBER(true, METHOD_DDU);

        /**
         * True if this kind is a UI config kind.
         */
        private final boolean isUIConfig;

        /**
         * Name of the UI config method name used for this kind.
         */
        private final String methodName;

        /**
         * Constructor.
         * @param isUIConfigDefined True if this kind is a UI config kind.
         * @param methodName Name of the UI config method name used for this kind.
         */
        NumberKind(boolean isUIConfigDefined, String methodName)
        {
            this.isUIConfig = isUIConfigDefined;
            this.methodName = methodName;
        }

        /**
         * Returns true if this kind is a UI config kind.
         * 
         * @return True if this kind is a UI config kind.
         */
        public boolean isUIConfig()
        {
            return isUIConfig;
        }

        /**
         * Returns the method name used for this kind in the UI config.
         * 
         * @return Method name used for this kind in the UI config.
         */
        public String getUIConfigMethodName()
        {
            return methodName;
        }

        /**
         * Returns null for a null or unknown name. NUMBER can never match because its method name
         * is null.
         */
        public static NumberKind getByUIConfigMethodNameOrNull(String methodName)
        {
            for (NumberKind kind : values())
            {
                String m = kind.getUIConfigMethodName();
                if (m != null && m.equals(methodName))
                    return kind;
            }
            return null;
        }
    }

    /**
     * @param kind Kind of this holder.
     * @param number Number as a double.
     */
    public NumberHolder(NumberKind kind, double number)
    {
        // Rejecting null here guarantees that kind is non-null for the rest of the object's life,
        // which the switch in toString depends on.
        if (kind == null)
            throw QMLLogger.error("Incorrect NumberHolder kind: " + kind); //$NON-NLS-1$

        this.kind = kind;
        this.number = number;
    }

    /**
     * @return Kind of this holder.
     */
    public NumberKind getKind()
    {
        return kind;
    }

    /**
     * @return Number as a double.
     */
    public double getNumber()
    {
        return number;
    }

    @Override
    public int hashCode()
    {
        int result = (kind != null) ? kind.hashCode() : 0;
        // doubleToLongBits matches Double.compare in equals: all NaNs hash alike, and 0.0 and -0.0
        // hash differently.
        long temp = Double.doubleToLongBits(number);        
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof NumberHolder))
            return false;
        
        NumberHolder that = (NumberHolder)obj;
        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // which keeps equals consistent with hashCode.
        if (this.kind == that.getKind() && Double.compare(this.number, that.getNumber()) == 0)
            return true;
        
        return false;
    }

    @Override
    public String toString()
    {
        switch (kind)
        {
            case NUMBER:
                // A double always prints with a fraction, e.g. 3 becomes "3.0".
                return String.valueOf(number);
            case UI_SDU_NUMBER:
            case UI_DU_NUMBER:
            case UI_PX_NUMBER:
            case UI_DDU_NUMBER:
                // For example, UI_DU_NUMBER with 2.0 gives "ui.du(2.0)".
                return "ui." + kind.getUIConfigMethodName() + "(" + number + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            default:
                throw QMLLogger.error("Unknown NumberHolder.Kind: " + kind); //$NON-NLS-1$
        }
    }

}
