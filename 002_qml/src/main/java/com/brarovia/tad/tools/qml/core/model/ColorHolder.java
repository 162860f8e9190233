/*
 * Holds one color value in one of three forms chosen by the constructor: a ColorKind constant, a
 * hex string, or four RGBA doubles. kind records the form, and equals, hashCode, toString,
 * toShortString and isValid each switch on it and read only the fields of that form. Fields of the
 * other forms are left null or 0. isValid checks the active form: a non-null constant, a
 * well-formed hex string through validateHexString, or RGBA components in 0..1. Instances are
 * immutable, and the copy constructor copies every field.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;

/**
 * Class representing information regarding a color.
 * This class can represent a color in 3 different format:
 * <ul>
 * <li>an inline hex string</li>
 * <li>a float RGBA array</li>
 * <li>a pre-defined color (white, black, etc.) </li>
 * </ul>
 */
public final class ColorHolder {
    
    private final Kind kind;
    private final ColorKind colorKind;
    private final String hexColorString;
    private final double floatColorR;
    private final double floatColorG;
    private final double floatColorB;
    private final double floatColorA;

    /**
     * A null colorKind is accepted here; isValid then reports false and toShortString would fail
     * on name().
     */
    public ColorHolder(ColorKind colorKind) {
        this.kind = Kind.COLOR;
        this.colorKind = colorKind;
        this.hexColorString = null;
        this.floatColorR = this.floatColorG = this.floatColorB = this.floatColorA = 0;
    }
    
    public ColorHolder(String hexColorString) {
        this.kind = Kind.HEX_COLOR_STRING;
        this.colorKind = null;
        this.hexColorString = hexColorString;
        this.floatColorR = this.floatColorG = this.floatColorB = this.floatColorA = 0;
    }
    
    /**
     * Constructor accepting 3 color floats. alpha is set by default to 1. 
     */
    public ColorHolder(double floatColorR, double floatColorG, double floatColorB) {
        // Example: ColorHolder(1, 0, 0) becomes red with alpha 1.0, so toString gives
        // Color.create(1.0,0.0,0.0,1.0).
        this(floatColorR, floatColorG, floatColorB, 1.0);
    }
    
    public ColorHolder(double floatColorR, double floatColorG, double floatColorB, double floatColorA) {
        this.kind = Kind.FLOAT_COLOR_ARRAY;
        this.colorKind = null;
        this.hexColorString = null;
        this.floatColorR = floatColorR;
        this.floatColorG = floatColorG;
        this.floatColorB = floatColorB;
        this.floatColorA = floatColorA;
    }
    
    /**
     * Constructor creating a colorHolder out of another. 
     * @param colorHolder
     * @throws IllegalArgumentException if colorHolder is null.
     */
    public ColorHolder(ColorHolder colorHolder) throws IllegalArgumentException {
        if (colorHolder == null) {
            throw new IllegalArgumentException("colorHolder cannot be null");
        }
        
        this.kind = colorHolder.kind;
        this.colorKind = colorHolder.colorKind;
        this.hexColorString = colorHolder.hexColorString;
        this.floatColorR = colorHolder.floatColorR;
        this.floatColorG = colorHolder.floatColorG;
        this.floatColorB = colorHolder.floatColorB;
        this.floatColorA = colorHolder.floatColorA;
    }

    
    /*
     * GETTER Methods
     */
    
    public Kind getKind() { 
        return kind;
    }
    
    public ColorKind getColorKind() {
        return colorKind;
    }

    public String getHexColorString() {
        return hexColorString;
    }

    public double getFloatColorR() {
        return floatColorR;
    }

    public double getFloatColorG() {
        return floatColorG;
    }

    public double getFloatColorB() {
        return floatColorB;
    }

    public double getFloatColorA() {
        return floatColorA;
    }
    
    
    /*
     * Inherited Methods
     */

    @Override
    public int hashCode() {
        int result = kind != null ? kind.hashCode() : 0;
        
        // Only the fields of the active form feed the hash, matching equals, which compares only
        // those fields.
        switch (kind) {
        case COLOR:
        {
            result = 31 * result + (colorKind != null ? colorKind.hashCode() : 0);
            break;
        }
        case HEX_COLOR_STRING:
        {
            result = 31 * result + (hexColorString != null ? hexColorString.hashCode() : 0);
            break;
        }
        case FLOAT_COLOR_ARRAY:
        {
            long temp;
            // Zero is mapped to 0L before mixing, so 0.0 and -0.0 hash alike. The high and low 32
            // bits of each component are XORed and then combined with the usual 31 multiplier.
            temp = floatColorR != 0.0d ? Double.doubleToLongBits(floatColorR) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = floatColorG != 0.0d ? Double.doubleToLongBits(floatColorG) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = floatColorB != 0.0d ? Double.doubleToLongBits(floatColorB) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = floatColorA != 0.0d ? Double.doubleToLongBits(floatColorA) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            break;
        }
        default:
            throw QMLLogger.error("Unknown ColorHolder.Kind: " + kind);
        }
        
        return result;
    }
    

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof ColorHolder)) {
            return false;
        }
        
        ColorHolder that = (ColorHolder) obj;
        
        // Kinds must match first, so a COLOR Red and a hex string for the same shade are never
        // equal.
        if (this.kind != that.kind) {
            return false;
        }
        
        switch (kind) {
            case COLOR:
                return this.colorKind == that.getColorKind();
            case HEX_COLOR_STRING:
                return TypeUtil.equals(this.hexColorString, that.getHexColorString());
            case FLOAT_COLOR_ARRAY:
                // Double.compare distinguishes 0.0 from -0.0 and treats NaN as equal to NaN, so
                // equality is per component bit pattern rather than by ==.
                return Double.compare(that.floatColorR, this.floatColorR) == 0 &&
                    Double.compare(that.floatColorG, this.floatColorG) == 0 &&
                    Double.compare(that.floatColorB, this.floatColorB) == 0 &&
                    Double.compare(that.floatColorA, this.floatColorA) == 0;
            default:
                throw QMLLogger.error("Unknown ColorHolder.Kind: " + kind);
        }
    }


    @Override
    public String toString() {
        switch(kind) {
            case COLOR:
                // Example: Red gives Color.Red, and the hex form gives Color.create("#fff") with
                // the string exactly as stored, including any #.
                return "Color." + colorKind;
            case HEX_COLOR_STRING:
                return "Color.create(\"" + hexColorString + "\")";
            case FLOAT_COLOR_ARRAY: {
                return "Color.create(" + floatColorR + "," + floatColorG + "," + floatColorB + "," + floatColorA + ")";
            }
            default:
                throw QMLLogger.error("Unknown ColorHolder.Kind: " + kind);
        }
    }
    
    public String toShortString() {
        switch(kind) {
            case COLOR:
                // Unlike toString, this has no Color. prefix: Red gives Red, and the float form
                // gives 1.0,0.0,0.0,1.0.
                return colorKind.name();
            case HEX_COLOR_STRING:
                return hexColorString;
            case FLOAT_COLOR_ARRAY: {
                return floatColorR + "," + floatColorG + "," + floatColorB + "," + floatColorA;
            }
            default:
                throw QMLLogger.error("Unknown ColorHolder.Kind: " + kind);
        }
    }
    
    /**
     * @return if the instance is valid or not. 
     * Valid color strings are 3,4, 6 or 8 digit strings. (See {@link #validateHexString(String)})
     * For float arrays, valid values are between 0 and 1.
     * For colors any values within the <code>ColorKind</code> enumerator is valid.
     */
    public boolean isValid() {
        switch (kind) {
            case COLOR:
                return colorKind != null;
                
            case HEX_COLOR_STRING:
                return validateHexString(hexColorString);
                
            case FLOAT_COLOR_ARRAY:
                // All four components, alpha included, must lie in 0..1 inclusive. Example: (1.0,
                // 0.5, 0, 1) is valid, while (1.2, 0, 0, 1) is not.
                return areDoublesInRange(0, 1, floatColorR, floatColorG, floatColorB, floatColorA);
                
            default:
                throw QMLLogger.error("Unknown ColorHolder.Kind: " + kind);
        }
    }
    
    
    /**
     * Verifies if the given string is a valid hex color.<br>
     * We support 3, 4, 6, and 8 digits in the string. All "#" characters are removed and
     * surrounding whitespace is trimmed prior to verification.
     * <ul>
     * <li> 3 digits: RGB values, e.g. f18</li>
     * <li> 4 digits: ARGB, e.g. #f18d</li>
     * <li> 6 digits: RGB values, e.g. 800080</li>
     * <li> 8 digits: ARGB, e.g. f0ff8080</li>
     * </ul>
     * 
     * @return false if the given string is null or empty of if the string is not a valid hex string.
     */
    public boolean validateHexString(String hexStr) {
        if (hexStr == null || hexStr.isEmpty()) {
            return false;
        }
        
        // Every # is removed, not only a leading one, and trimming happens after that. So " #f18d
        // " becomes f18d and f#f#f becomes fff.
        hexStr = hexStr.replace("#", "").trim();
        
        int a = 0;
        try {
            // Rejects any non-hex character, and also an empty string left after stripping, such
            // as the input "#".
            Long.parseLong(hexStr, 16);
        } catch (NumberFormatException numberFormatException) {
            return false;
        }
        
        int r = 0, g = 0, b = 0;
        try {
            // Only lengths 3, 4, 6 and 8 are accepted; a 5-digit string such as 12345 returns
            // false here. Example: f18d has length 4 and yields a=15, r=1, g=8, b=13.
            switch (hexStr.length()) {
                case 8: // AARRGGBB
                    a = Integer.parseInt(hexStr.substring(0, 2), 16);
                    r = Integer.parseInt(hexStr.substring(2, 4), 16);
                    g = Integer.parseInt(hexStr.substring(4, 6), 16);
                    b = Integer.parseInt(hexStr.substring(6, 8), 16);
                    break;
                    
                case 6: // RRGGBB
                    r = Integer.parseInt(hexStr.substring(0, 2), 16);
                    g = Integer.parseInt(hexStr.substring(2, 4), 16);
                    b = Integer.parseInt(hexStr.substring(4, 6), 16);
                    break;
                    
                case 4: // ARGB
                    // Short forms read one digit per channel, so each value is 0..15; no doubling
                    // to 0..255 is done.
                    a = Integer.parseInt(hexStr.substring(0, 1), 16);
                    r = Integer.parseInt(hexStr.substring(1, 2), 16);
                    g = Integer.parseInt(hexStr.substring(2, 3), 16);
                    b = Integer.parseInt(hexStr.substring(3, 4), 16);
                    break;
                    
                case 3: // RGB
                    r = Integer.parseInt(hexStr.substring(0, 1), 16);
                    g = Integer.parseInt(hexStr.substring(1, 2), 16);
                    b = Integer.parseInt(hexStr.substring(2, 3), 16);
                    break;
                    
                default:
                    return false;
            }
        } catch (NumberFormatException numberFormatException) {
            return false;
        }
        
        // a stays 0 for the 3- and 6-digit forms that carry no alpha.
        return areIntsInRange(0, 255, a, r, g, b);
    }
    
    private boolean areIntsInRange(int bottom, int top, int... values) {
        for (int v : values) {
            if (v < bottom || v > top) {
                return false;
            }
        }
        return true;
    }
    
    private boolean areDoublesInRange(double bottom, double top, double... values) {
        for (double v : values) {
            if (v < bottom || v > top) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * The pre-defined colors with their RGB values.
     */
   public enum ColorKind {
       /**
        * Each constant stores only red, green and blue, with no alpha. Transparent has the same
        * triple as Black, so the two differ only as enum constants.
        */
       White(255, 255, 255),
       Black(0, 0, 0),
       Red(255, 0, 0),
       DarkRed(128, 0, 0),
       Green(0, 255, 0),
       DarkGreen(0, 128, 0),
       Blue(0, 0, 255),
       DarkBlue(0, 0, 128),
       Cyan(0, 255, 255),
       DarkCyan(0, 128, 128),
       Magenta(255, 0, 255),
       DarkMagenta(128, 0, 128),
       Yellow(255, 255, 0),
       DarkYellow(128, 128, 0),
       DarkGray(128, 128, 128),
       Gray(160, 160, 163),
       LightGray(191, 191, 191),
       
       Transparent(0, 0, 0);
       
       private final int r, g, b;
       
       private ColorKind(int r, int g, int b) {
           this.r = r;
           this.g = g;
           this.b = b;
       }
       
       public int getRed() { return r; }
       public int getGreen() { return g; }
       public int getBlue() { return b; }
    }
   
   /**
    * 3 different formats of color representation are possible using ColorHolder
    */
   public enum Kind {
       /**
        * Selects which fields of a ColorHolder are meaningful; every switch over it throws through
        * QMLLogger.error for a value it does not handle.
        */
       COLOR,
       HEX_COLOR_STRING,
       FLOAT_COLOR_ARRAY,
       ;
   }
}
