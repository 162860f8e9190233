package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;

/**
 * class representing information regarding an easing curve.
 * one can specify stock easing curves with this class.
 */
public final class EasingCurveHolder {
    /**
     * The built-in stock easing curves.
     */
    public enum StockCurveKind {
        // OUT curves are first
        Linear, // it doesn't have In, InOut equivalent
        /**
         * Constants are grouped as Out, then InOut, then In. Moving one changes its ordinal() and
         * its place in values().
         */
        SineOut,
        QuadraticOut,
        CubicOut,
        ExponentialOut,
        QuarticOut,
        QuinticOut,
        CircularOut,
        BackOut,
        ElasticOut,
        DoubleElasticOut,
        BounceOut,
        DoubleBounceOut,
        // InOut curves second
        SineInOut,
        QuadraticInOut,
        CubicInOut,
        ExponentialInOut,
        QuarticInOut,
        QuinticInOut,
        CircularInOut,
        BackInOut,
        ElasticInOut,
        DoubleElasticInOut,
        BounceInOut,
        DoubleBounceInOut,
        // IN curves last
        SineIn,
        QuadraticIn,
        CubicIn,
        ExponentialIn,
        QuarticIn,
        QuinticIn,
        CircularIn,
        BackIn,
        ElasticIn,
        DoubleElasticIn,
        BounceIn,
        DoubleBounceIn,
        ;
    }
    
    private final StockCurveKind kind;
    
    /**
     * @param kind non-null StockCurveKind.
     * @throws RuntimeException in case the specified curve kind is null.
     */
    public EasingCurveHolder(StockCurveKind kind) {
        // Rejecting null here lets hashCode, equals and toString rely on kind being set.
        if (kind == null) {
            throw QMLLogger.error("Null StockCurveKind");
        }
        this.kind = kind;
    }
    
    public StockCurveKind getKind() { 
        return kind;
    }
    
    /*
     * INHERITED Methods
     */
    
    @Override
    public int hashCode() {
        // Consistent with equals, which compares only kind.
        return kind.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EasingCurveHolder) {
            // Identity comparison suffices for enum constants.
            if (this.kind == ((EasingCurveHolder) obj).getKind()) {
                return true;
            }
        }
        return false;
    }
    
    @Override 
    public String toString() {
        // For example "EasingCurve.CubicOut".
        return "EasingCurve." + kind;
    }
}
