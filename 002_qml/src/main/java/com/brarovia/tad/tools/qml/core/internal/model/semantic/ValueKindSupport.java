/*
 * Converts between QML AST expressions and typed design-time values, one shared strategy instance
 * per SimpleValueKind. getFor hands out the strategy for a kind. Callers then test an expression
 * with isMatchingSimpleValue, turn it into a value with parseSimpleValue, check a Java object with
 * isValidSimpleValue, and rebuild an AST node from a value with createSimpleASTExpression. Most
 * strategies implement matching by attempting a full parse and testing for null, so matching and
 * parsing accept the same shapes. Static helpers shared by all nested classes recognise
 * enum-suffixed qualified names, two-part references, numeric literals and decoded string
 * literals.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.model.ColorHolder;
import com.brarovia.tad.tools.qml.core.model.EasingCurveHolder;
import com.brarovia.tad.tools.qml.core.model.NumberHolder;
import com.brarovia.tad.tools.qml.core.model.PaintHolder;
import com.brarovia.tad.tools.qml.core.model.RectHolder;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.model.SizeHolder;
import com.brarovia.tad.tools.qml.core.model.StringHolder;
import com.brarovia.tad.tools.qml.core.model.TextStyleHolder;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTBoolean;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTList;
import com.brarovia.tad.tools.qml.parser.ast.ASTMethodInvocation;
import com.brarovia.tad.tools.qml.parser.ast.ASTNull;
import com.brarovia.tad.tools.qml.parser.ast.ASTNumber;
import com.brarovia.tad.tools.qml.parser.ast.ASTQualifiedName;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;
import com.brarovia.tad.tools.qml.parser.ast.ASTString;

/**
 * T is the Java type a strategy produces and consumes, for example ColorHolder for colours or
 * plain String for URL-like kinds. Because the constructor is private, only the nested classes
 * below can extend this type.
 */
public abstract class ValueKindSupport<T> {

    /**
     * Each strategy is a stateless shared singleton created when the class loads. DATE,
     * IMAGE_PAINT, QBYTE_ARRAY and QVARIANT are four separate GeneralValueKindSupport instances
     * with identical behaviour.
     */
    private static final ValueKindSupport<?> NULL            = new NullValueKindSupport();
    private static final ValueKindSupport<?> BOOL            = new BoolValueKindSupport();
    private static final ValueKindSupport<?> DATE            = new GeneralValueKindSupport();
    private static final ValueKindSupport<?> INT             = new IntValueKindSupport();
    private static final ValueKindSupport<?> REAL            = new NumberValueKindSupport();
    private static final ValueKindSupport<?> STRING          = new StringValueKindSupport();
    private static final ValueKindSupport<?> RECT            = new RectValueKindSupport();
    private static final ValueKindSupport<?> SIZE            = new SizeValueKindSupport();
    private static final ValueKindSupport<?> PAINT           = new PaintValueKindSupport();
    private static final ValueKindSupport<?> COLOR           = new ColorValueKindSupport();
    private static final ValueKindSupport<?> EASING_CURVE    = new EasingCurveValueKindSupport();
    private static final ValueKindSupport<?> TEXT_STYLE      = new TextStyleValueKindSupport();
    private static final ValueKindSupport<?> GENERIC_STRING  = new GenericStringValueKindSupport();
    private static final ValueKindSupport<?> IMAGE_PAINT     = new GeneralValueKindSupport();
    private static final ValueKindSupport<?> QBYTE_ARRAY     = new GeneralValueKindSupport();
    private static final ValueKindSupport<?> QVARIANT        = new GeneralValueKindSupport();

    /**
     * Picks the singleton for a kind by a plain switch. URL, QDATETIME and QTIME all map to
     * GENERIC_STRING, so their values are plain Java Strings rather than StringHolder objects. An
     * unlisted kind reaches the default branch and throws whatever QMLLogger.error returns. A null
     * kind makes the enum switch throw NullPointerException.
     */
    public static ValueKindSupport<?> getFor(SimpleValueKind simpleKind) {
        
        switch (simpleKind) {
        case NULL:         return NULL;
        case BOOL:         return BOOL;
        case REAL:         return REAL;
        case INT:          return INT;
        case STRING:       return STRING;
        case URL:          return GENERIC_STRING;
        case DATE:         return DATE;
        case QDATETIME:    return GENERIC_STRING;
        case QTIME:        return GENERIC_STRING;
        case QBYTEARRAY:   return QBYTE_ARRAY;
        case RECT:         return RECT;
        case SIZE:         return SIZE;
        case IMAGE_PAINT:  return IMAGE_PAINT;
        case COLOR:        return COLOR;
        case PAINT:        return PAINT;
        case EASING_CURVE: return EASING_CURVE;
        case TEXT_STYLE:   return TEXT_STYLE;
        case VARIANT:      return QVARIANT;
        default: throw QMLLogger.error("Unknown SimpleValueKind: " + simpleKind);
        }
    }

    /**
     * Tells whether the expression has a shape this kind can read; callers are expected to check
     * this before calling parseSimpleValue, which may cast or throw on other shapes.
     */
    public abstract boolean isMatchingSimpleValue(ASTExpression astExpression);
    /**
     * Returns the typed value for an expression this kind accepts; several implementations return
     * null when the shape is not recognised.
     */
    public abstract T parseSimpleValue(ASTExpression astExpression);
    /**
     * Checks whether an already-built Java object is a legal value for this kind, mostly by an
     * instanceof test on T.
     */
    public abstract boolean isValidSimpleValue(Object object);
    /**
     * Inverse of parseSimpleValue: builds the AST node that writes the value back, for example a
     * ColorHolder of kind COLOR becomes the name Color.<constant>.
     */
    public abstract ASTExpression createSimpleASTExpression(T object);
    
    /**
     * Records the Java class of T passed in by each subclass constructor, for example
     * ColorHolder.class; it is assigned only in the constructor.
     */
    private Class<T> designTimeClass;

    private ValueKindSupport(Class<T> designTimeClass) {
        
        this.designTimeClass = designTimeClass;
    }

    // Returns the first part of a two-part name "<ref>.<requiredSecondPart>", or null
    private static final String parseAsIndirectReferenceOrNull(ASTQualifiedName astExpression, String requiredSecondPart) {
        
        // Accepts only a non-null name with exactly two parts whose second part equals
        // requiredSecondPart. For example, myStyle.style with "style" returns "myStyle", while
        // a.b.style returns null because it has three parts. requiredSecondPart is the receiver of
        // equals, so it must not be null.
        if (astExpression != null &&
            astExpression.getPartNum() == 2 &&
            requiredSecondPart.equals(astExpression.getPartAsString(1))) {
            
            return astExpression.getPartAsString(0);
        }
        
        return null;
    }
    
    // Matches "<parts...>.<ENUM_NAME>" and returns the enum constant with that name, or null
    private static final <T extends Enum<T>> T parseQualifiedNameForEnum(ASTQualifiedName astExpression, T[] enumValues, String ... parts) {
        
        // Expects exactly parts.length fixed prefixes plus one enum name. For example, with parts
        // ("SystemDefaults", "Paints") only a three-part name passes this count check. The
        // argument must be non-null; every caller in this class passes it only after an instanceof
        // test.
        int fixedLen = parts.length;
        
        if (astExpression.getPartNum() != fixedLen + 1) {
            
            return null;
        }
        
        // Each prefix part must equal the corresponding fixed part; the first mismatch rejects the
        // whole name.
        for (int i = 0; i < fixedLen; ++i) {
            
            if (!TypeUtil.equals(astExpression.getPartAsString(i), parts[i])) {
            
                return null;
            }
        }
        
        // The part after the fixed prefixes is the candidate constant name, compared against
        // Enum.name().
        String enumName = astExpression.getPartAsString(fixedLen);
        
        // A linear scan over the supplied values; the first constant whose name matches is
        // returned, and no match gives null.
        for (T e : enumValues) {
            
            if (TypeUtil.equals(e.name(), enumName)) {
                
                return e;
            }
        }
        
        return null;
    }
    
    /**
     * Returns null rather than throwing for a non-number node, a null text or text that
     * Double.parseDouble rejects. This lets callers treat any bad argument as "not this shape".
     * For example, "1.5" gives 1.5 and "abc" gives null.
     */
    private static Double parseAsDouble(ASTExpression astExpression) {
        
        if (astExpression instanceof ASTNumber) {
            String value = ((ASTNumber)astExpression).getValue();
            if (value != null) {
                try {
                    return Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Gives the literal's text after passing it through ASTString.decode; a non-string node or a
     * null raw value gives null.
     */
    private static String parseAsString(ASTExpression astExpression) {
        
        if (astExpression instanceof ASTString) {
            String value = ((ASTString)astExpression).getValue();
            if (value != null) {
                return ASTString.decode(value);
            }
        }
        
        return null;
    }

    /**
     * Reads and writes boolean literals; only ASTBoolean nodes match.
     */
    private static class BoolValueKindSupport extends ValueKindSupport<Boolean> {

        private BoolValueKindSupport() {
            
            super(Boolean.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            return astExpression instanceof ASTBoolean;
        }

        @Override
        public Boolean parseSimpleValue(ASTExpression astExpression) {
            
            // A null expression gives null. Any other node that is not an ASTBoolean fails the
            // cast with ClassCastException, so isMatchingSimpleValue must be checked first.
            if (astExpression == null) {
                
                return null;
            }
            
            return ((ASTBoolean)astExpression).getValue();
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof Boolean;
        }

        @Override
        public ASTExpression createSimpleASTExpression(Boolean object) {
            
            return new ASTBoolean(object);
        }
        
    }

    /**
     * Accepts three shapes: Color.<constant>, Color.create with one string argument, and
     * Color.create with three or four numeric arguments.
     */
    private static class ColorValueKindSupport extends ValueKindSupport<ColorHolder> {

        private ColorValueKindSupport() {
            
            super(ColorHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            // Matching runs a full parse and discards the result, so it accepts exactly the shapes
            // parseSimpleValue accepts, at the cost of building a holder.
            ColorHolder colorHolder = parseSimpleValue(astExpression);
            if (colorHolder != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public ColorHolder parseSimpleValue(ASTExpression astExpression) {
            
            if (astExpression instanceof ASTQualifiedName) {
                
                ASTQualifiedName name = (ASTQualifiedName)astExpression;
                
                // With the single fixed part "Color", the name must have exactly two parts. For
                // example, Color.Red yields the ColorKind whose name() equals "Red", if such a
                // constant exists.
                ColorHolder.ColorKind colorKind = parseQualifiedNameForEnum(name, ColorHolder.ColorKind.values(), "Color");
                
                if (colorKind != null) {
                    
                    return new ColorHolder(colorKind);
                }
            } else if(astExpression instanceof ASTMethodInvocation) {
                ASTMethodInvocation methodInvocation = (ASTMethodInvocation)astExpression;
                
                ASTExpression method = methodInvocation.getMethod();
                if (method instanceof ASTQualifiedName) {
                    ASTQualifiedName methodName = (ASTQualifiedName)method;
                    
                    // The invoked method must be exactly the two-part name Color.create; any other
                    // receiver or method name falls through to null.
                    if ((methodName.getPartNum() == 2)
                            && TypeUtil.equals(methodName.getPartAsString(0), "Color")
                            && TypeUtil.equals(methodName.getPartAsString(1), "create")) {

                        ASTList<ASTExpression> args = methodInvocation.getArgs();
                        if (args != null) {
                            // A single argument must be a string literal, whose decoded text
                            // becomes the colour string; a single non-string argument gives null.
                            if (args.size() == 1) {
                                ASTExpression ex = args.get(0);
                                if (ex instanceof ASTString) {
                                    String value = ((ASTString)ex).getValue();
                                    value = ASTString.decode(value);
                                    return new ColorHolder(value);                                    
                                }
                            } else if (args.size() == 3) {
                                Double f0 = parseAsDouble(args.get(0));
                                Double f1 = parseAsDouble(args.get(1));
                                Double f2 = parseAsDouble(args.get(2));
                                
                                if ((f0 != null) && (f1 != null) && (f2 != null)) {
                                    return new ColorHolder(f0, f1, f2);
                                }
                            } else if (args.size() == 4) {
                                Double f0 = parseAsDouble(args.get(0));
                                Double f1 = parseAsDouble(args.get(1));
                                Double f2 = parseAsDouble(args.get(2));
                                Double f3 = parseAsDouble(args.get(3));
                                
                                if ((f0 != null) && (f1 != null) && (f2 != null) && (f3 != null)) {
                                    return new ColorHolder(f0, f1, f2, f3);
                                }
                            }
                        }
                    }
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof ColorHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(ColorHolder object) {
            
            // Writes the value back according to the kind it was built with: a constant as
            // Color.<name>, a hex string as Color.create("..."), or floats as Color.create(r, g,
            // b, a).
            switch (object.getKind()) {
            case COLOR: {
                
                ColorHolder.ColorKind colorKind = object.getColorKind();
                
                return new ASTQualifiedName("Color", colorKind.name());
            }
            case HEX_COLOR_STRING: {
                
                String hexColorString = object.getHexColorString();
                
                return new ASTMethodInvocation(new ASTQualifiedName("Color", "create"),
                                               ASTString.valueOf(hexColorString));
            }
            case FLOAT_COLOR_ARRAY: {
                
                // This branch always writes four numeric arguments, including alpha. A colour read
                // from the three-argument form is therefore written back in the four-argument
                // form.
                return new ASTMethodInvocation(new ASTQualifiedName("Color", "create"),
                                               new ASTNumber(object.getFloatColorR()),
                                               new ASTNumber(object.getFloatColorG()),
                                               new ASTNumber(object.getFloatColorB()),
                                               new ASTNumber(object.getFloatColorA()));
            }
            default: throw QMLLogger.error("Unknown ColorHolderKind: " + object.getKind());
            }
        }
    }

    /**
     * Reads and writes only the two-part form StockCurve.<constant>, using the StockCurveKind
     * enum's constant names.
     */
    private static class EasingCurveValueKindSupport extends ValueKindSupport<EasingCurveHolder> {

        private EasingCurveValueKindSupport() {
            
            super(EasingCurveHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            EasingCurveHolder easingCurveHolder = parseSimpleValue(astExpression);
            if (easingCurveHolder != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public EasingCurveHolder parseSimpleValue(ASTExpression astExpression) {
            
            if (astExpression instanceof ASTQualifiedName) {
                
                ASTQualifiedName name = (ASTQualifiedName)astExpression;
                
                EasingCurveHolder.StockCurveKind kind = parseQualifiedNameForEnum(name, EasingCurveHolder.StockCurveKind.values(), "StockCurve");
                
                if (kind != null) {
                    
                    return new EasingCurveHolder(kind);
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof EasingCurveHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(EasingCurveHolder object) {
            
            // Uses the enum constant's name() so that the written name parses back to the same
            // kind.
            return new ASTQualifiedName("StockCurve", object.getKind().name());
        }
        
    }

    /**
     * Serves DATE, IMAGE_PAINT, QBYTEARRAY and VARIANT. No expression matches, so these kinds are
     * never read as simple values. Each remaining method throws via QMLLogger.error, so callers
     * must stop after a false match.
     */
    private static class GeneralValueKindSupport extends ValueKindSupport<Object> {

        private GeneralValueKindSupport() {
            
            super(Object.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            return false;
        }

        @Override
        public Object parseSimpleValue(ASTExpression astExpression) {
            
            throw QMLLogger.error("Should not be called");
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            throw QMLLogger.error("Should not be called");
        }

        @Override
        public ASTExpression createSimpleASTExpression(Object object) {
            
            throw QMLLogger.error("Should not be called");
        }
    }

    /**
     * Backs URL, QDATETIME and QTIME with plain Java Strings taken from string literals, without a
     * holder wrapper.
     */
    private static class GenericStringValueKindSupport extends ValueKindSupport<String> {

        private GenericStringValueKindSupport() {
            
            super(String.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            // Only a string literal with a non-null raw value matches; its content is not checked
            // here.
            if (astExpression instanceof ASTString) {
            
                ASTString string = (ASTString)astExpression;
                
                if (string.getValue() != null) {
                    
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public String parseSimpleValue(ASTExpression astExpression) {
            
            // Returns the decoded text, or null for anything that is not a string literal.
            return parseAsString(astExpression);
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
           return object instanceof String;
        }

        @Override
        public ASTExpression createSimpleASTExpression(String object) {
            
            // Builds the literal with ASTString.valueOf, the same factory the other string-writing
            // strategies use.
            return ASTString.valueOf(object);
        }
        
    }

    /**
     * Reads and writes integer literals. A numeric literal only counts as an int if its text
     * parses as a Java int.
     */
    private static class IntValueKindSupport extends ValueKindSupport<Integer> {

        private IntValueKindSupport() {
            
            super(Integer.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            // Validation parses the text with Integer.parseInt and throws the result away. For
            // example, "42" matches, while "4.2" and "3000000000" (above Integer.MAX_VALUE) do
            // not.
            if (astExpression instanceof ASTNumber) {
            
                ASTNumber number = (ASTNumber)astExpression;
                String value = number.getValue();
                if (value != null) {
                    
                    try {
                        
                        Integer.parseInt(value);
                    
                    } catch (NumberFormatException e) {
                        
                        return false;
                    }
                    
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public Integer parseSimpleValue(ASTExpression astExpression) {
            
            // A null expression gives null. Any other node must be an ASTNumber or the cast fails.
            if (astExpression == null) {
                
                return null;
            }
            
            String value = ((ASTNumber)astExpression).getValue();
            
            try {
            
                // Integer.valueOf applies the same parsing rules as the check in
                // isMatchingSimpleValue, so text that matched parses here. Other text is rethrown
                // through QMLLogger.error.
                return Integer.valueOf(value);
            
            } catch (NumberFormatException e) {
                
                throw QMLLogger.error(e);
            }
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof Integer;
        }

        @Override
        public ASTExpression createSimpleASTExpression(Integer object) {
            
            return new ASTNumber(object);
        }
        
    }

    /**
     * Handles the null literal. The parsed value is Java null, and the only valid value is null.
     */
    private static class NullValueKindSupport extends ValueKindSupport<Object> {

        private NullValueKindSupport() {
            
            super(Object.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            return astExpression instanceof ASTNull;
        }

        @Override
        public Object parseSimpleValue(ASTExpression astExpression) {
            
            // The expression is ignored: whatever is passed, the parsed value is null.
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {

            if (object == null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public ASTExpression createSimpleASTExpression(Object object) {
            
            // A fresh ASTNull is built regardless of the argument.
            return new ASTNull();
        }
    }

    /**
     * Backs REAL values with NumberHolder. It accepts a bare numeric literal or a
     * ui.<method>(number) call whose method name NumberKind maps to a kind.
     */
    private static class NumberValueKindSupport extends ValueKindSupport<NumberHolder> {

        private NumberValueKindSupport() {
            
            super(NumberHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            if (parseSimpleValue(astExpression) != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public NumberHolder parseSimpleValue(ASTExpression astExpression) {
            
            // Any ASTNumber is accepted here and wrapped as kind NUMBER without checking its
            // numeric value, so isMatchingSimpleValue is true for every numeric literal.
            if (astExpression instanceof ASTNumber) {
            
                ASTNumber number = (ASTNumber)astExpression;
                
                return new NumberHolder(NumberHolder.NumberKind.NUMBER, number.getNumberValue());
            
            }
            
            if (astExpression instanceof ASTMethodInvocation) {
                
                ASTMethodInvocation mi = (ASTMethodInvocation)astExpression;
                
                ASTList<ASTExpression> args = mi.getArgs();
                // The call form needs exactly one argument, and it must be a numeric literal with
                // a non-null value. Otherwise the method falls through to null.
                if (args != null && args.size() == 1) {
                    
                    ASTExpression numberExpr = args.get(0);
                    if (numberExpr instanceof ASTNumber) {
                        
                        Double number = ((ASTNumber)numberExpr).getNumberValue();
                        if (number != null) {
                            
                            ASTExpression method = mi.getMethod();
                            if (method instanceof ASTQualifiedName) {
                                
                                ASTQualifiedName qn = (ASTQualifiedName)method;
                                // The method name must have exactly two parts, the first being
                                // "ui". The second part is looked up by
                                // NumberKind.getByUIConfigMethodNameOrNull. For example,
                                // ui.<name>(12) gives the kind mapped from <name> with number
                                // 12.0, and an unmapped name gives null.
                                if (qn.getPartNum() == 2 &&
                                    "ui".equals(qn.getPartAsString(0))) {
                                    
                                    NumberHolder.NumberKind kind = NumberHolder.NumberKind.getByUIConfigMethodNameOrNull(qn.getPartAsString(1));
                                    if (kind != null) {
                                        return new NumberHolder(kind, number);
                                    }
                                }                        
                            }
                        }
                    }
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof NumberHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(NumberHolder object) {
            
            // The numeric node is built first so both branches can use it. A ui-config kind wraps
            // it in a call to ui.<its method name>, mirroring what parse accepts; any other kind
            // returns the bare number.
            ASTNumber number = new ASTNumber(object.getNumber());
            
            if (object.getKind().isUIConfig()) {
                
                return new ASTMethodInvocation(new ASTQualifiedName("ui",
                                                                    object.getKind().getUIConfigMethodName()),
                                                                    number);
            } else {
                return number;
            }
        }
    }

    /**
     * Accepts SystemDefaults.Paints.<constant> or a two-part reference <ref>.imagePaint; other
     * expressions give null.
     */
    private static class PaintValueKindSupport extends ValueKindSupport<PaintHolder> {

        private PaintValueKindSupport() {
            
            super(PaintHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            PaintHolder imagePaintHolder = parseSimpleValue(astExpression);
            if (imagePaintHolder != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public PaintHolder parseSimpleValue(ASTExpression astExpression) {
            
            if (astExpression instanceof ASTQualifiedName) {
                
                ASTQualifiedName name = (ASTQualifiedName)astExpression;
                
                // A three-part name is tried against the SystemPaintKind constants. If that fails,
                // the indirect-reference check below cannot match it, because that check requires
                // exactly two parts.
                PaintHolder.SystemPaintKind systemPaintKind = parseQualifiedNameForEnum(name, PaintHolder.SystemPaintKind.values(), "SystemDefaults", "Paints");
                
                if (systemPaintKind != null) {
                    
                    return new PaintHolder(systemPaintKind);
                }

                // Any non-null first part is kept as the reference string. For example,
                // bg.imagePaint gives a PaintHolder holding "bg".
                String indirectReference = parseAsIndirectReferenceOrNull(name, "imagePaint");
                
                if (indirectReference != null) {
                    
                    return new PaintHolder(indirectReference);
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof PaintHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(PaintHolder object) {
            
            // Writes back the same two shapes that parse reads, so the two methods round-trip.
            switch (object.getKind()) {
            case SYSTEM_PAINT: {
                
                PaintHolder.SystemPaintKind systemKind = object.getSystemKind();
                
                return new ASTQualifiedName("SystemDefaults", "Paints", systemKind.name());
            }
            case INDIRECT_REFERENCE: {
                
                String indirectReferenceString = object.getIndirectReferenceString();
                
                return new ASTQualifiedName(indirectReferenceString, "imagePaint");
            }
            default: throw QMLLogger.error("Unknown ImagePaintHolder.Kind: " + object.getKind());
            }
        }
    }

    /**
     * Accepts any string literal as a rect string, or Qt.rect(x, y, w, h) with four numeric
     * literals.
     */
    private static class RectValueKindSupport extends ValueKindSupport<RectHolder> {

        private RectValueKindSupport() {
            
            super(RectHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            RectHolder rectHolder = parseSimpleValue(astExpression);
            if (rectHolder != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public RectHolder parseSimpleValue(ASTExpression astExpression) {
            
            // Every string literal is accepted and its decoded text handed to RectHolder. The text
            // is not validated here, so matching is true for any string literal.
            if (astExpression instanceof ASTString) {

                String value = ((ASTString)astExpression).getValue();
                value = ASTString.decode(value);
                return new RectHolder(value);

            } else if(astExpression instanceof ASTMethodInvocation) {
                
                ASTMethodInvocation methodInvocation = (ASTMethodInvocation)astExpression;
                
                ASTExpression method = methodInvocation.getMethod();
                if (method instanceof ASTQualifiedName) {
                    ASTQualifiedName methodName = (ASTQualifiedName)method;
                    
                    // The method must be exactly Qt.rect with four arguments. For example,
                    // Qt.rect(0, 0, 100, 50) gives RectHolder(0.0, 0.0, 100.0, 50.0). If any
                    // argument is not numeric, the result is null.
                    if ((methodName.getPartNum() == 2)
                            && TypeUtil.equals(methodName.getPartAsString(0), "Qt")
                            && TypeUtil.equals(methodName.getPartAsString(1), "rect")) {

                        ASTList<ASTExpression> args = methodInvocation.getArgs();
                        if (args != null && args.size() == 4) {
                            
                            Double f0 = parseAsDouble(args.get(0));
                            Double f1 = parseAsDouble(args.get(1));
                            Double f2 = parseAsDouble(args.get(2));
                            Double f3 = parseAsDouble(args.get(3));
                            
                            if ((f0 != null) && (f1 != null) && (f2 != null) && (f3 != null)) {
                                
                                return new RectHolder(f0, f1, f2, f3);
                            }
                        }
                    }
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof RectHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(RectHolder object) {
            
            // A string-built rect is written back as a string literal, and a float-built rect as a
            // Qt.rect call with its four components in x, y, w, h order.
            switch (object.getKind()) {
            case RECT_STRING: {
                
                return ASTString.valueOf(object.getRectString());
            }
            case FLOAT_RECT_ARRAY: {
                
                return new ASTMethodInvocation(new ASTQualifiedName("Qt", "rect"),
                                               new ASTNumber(object.getFloatRectX()),
                                               new ASTNumber(object.getFloatRectY()),
                                               new ASTNumber(object.getFloatRectW()),
                                               new ASTNumber(object.getFloatRectH()));
            }
            default: throw QMLLogger.error("Unknown RectHolderKind: " + object.getKind());
            }
        }
    }

    /**
     * Accepts any string literal as a size string, or Qt.size(w, h) with two numeric literals.
     */
    private static class SizeValueKindSupport extends ValueKindSupport<SizeHolder> {

        private SizeValueKindSupport() {
            
            super(SizeHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            SizeHolder sizeHolder = parseSimpleValue(astExpression);
            if (sizeHolder != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public SizeHolder parseSimpleValue(ASTExpression astExpression) {
            
            // As with rects, any string literal matches. Its decoded text goes to SizeHolder
            // without a content check.
            if (astExpression instanceof ASTString) {
                
                String value = ((ASTString)astExpression).getValue();
                value = ASTString.decode(value);
                return new SizeHolder(value);
            } else if(astExpression instanceof ASTMethodInvocation) {
                
                ASTMethodInvocation methodInvocation = (ASTMethodInvocation)astExpression;
                
                ASTExpression method = methodInvocation.getMethod();
                if (method instanceof ASTQualifiedName) {
                    
                    ASTQualifiedName methodName = (ASTQualifiedName)method;
                    
                    // The method must be exactly Qt.size with two arguments. For example,
                    // Qt.size(100, 40) gives SizeHolder(100.0, 40.0). If either argument is not
                    // numeric, the result is null.
                    if ((methodName.getPartNum() == 2)
                            && TypeUtil.equals(methodName.getPartAsString(0), "Qt")
                            && TypeUtil.equals(methodName.getPartAsString(1), "size")) {

                        ASTList<ASTExpression> args = methodInvocation.getArgs();
                        if (args != null && args.size() == 2) {
                            
                            Double f0 = parseAsDouble(args.get(0));
                            Double f1 = parseAsDouble(args.get(1));
                            
                            if ((f0 != null) && (f1 != null)) {
                                
                                return new SizeHolder(f0, f1);
                            }
                        }
                    }
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof SizeHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(SizeHolder object) {
            
            // Writes back a string literal or a Qt.size call, matching the kind the holder was
            // built with.
            switch (object.getKind()) {
            case SIZE_STRING: {
                
                return ASTString.valueOf(object.getSizeString());
            }
            case FLOAT_SIZE_ARRAY: {
                
                return new ASTMethodInvocation(new ASTQualifiedName("Qt", "size"),
                                               new ASTNumber(object.getFloatSizeW()),
                                               new ASTNumber(object.getFloatSizeH()));
            }
            default: throw QMLLogger.error("Unknown RectHolderKind: " + object.getKind());
            }
        }
    }

    /**
     * Distinguishes a plain string literal (kind STRING) from a qsTr("...") call (kind
     * LOCALIZED_STRING).
     */
    private static class StringValueKindSupport extends ValueKindSupport<StringHolder> {

        private StringValueKindSupport() {
            
            super(StringHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            StringHolder string = parseSimpleValue(astExpression);
            if (string != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public StringHolder parseSimpleValue(ASTExpression astExpression) {
            
            // The plain-literal case is tried first. parseAsString returns null for anything that
            // is not a string literal, so such input falls through to the call check.
            String value = parseAsString(astExpression);
            if (value != null) {
                return new StringHolder(StringHolder.Kind.STRING, value);
            }
            
            if (astExpression instanceof ASTMethodInvocation) {
                
                ASTMethodInvocation methodInvocation = (ASTMethodInvocation)astExpression;
                
                ASTExpression method = methodInvocation.getMethod();
                // The method must be the simple name qsTr, not a qualified name. It needs exactly
                // one string-literal argument; any other argument count or type gives null.
                if (method instanceof ASTSimpleName) {
                    
                    ASTSimpleName methodName = (ASTSimpleName)method;
                    
                    if (TypeUtil.equals(methodName.getID(), "qsTr")) {

                        ASTList<ASTExpression> args = methodInvocation.getArgs();
                        if (args != null && args.size() == 1) {
                            
                            String localizedValue = parseAsString(args.get(0));
                            
                            if (localizedValue != null) {
                                
                                return new StringHolder(StringHolder.Kind.LOCALIZED_STRING, localizedValue);
                            }
                        }
                    }
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof StringHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(StringHolder object) {
            
            // A STRING holder becomes a plain literal, and a LOCALIZED_STRING holder a qsTr call
            // with the same text. Both round-trip through parseSimpleValue.
            switch (object.getKind()) {
            case STRING: {
                
                return ASTString.valueOf(object.getValueString());
            }
            case LOCALIZED_STRING: {
                
                return new ASTMethodInvocation(new ASTSimpleName("qsTr"),
                                               ASTString.valueOf(object.getValueString()));
            }
            default: throw QMLLogger.error("Unknown StringHolder.Kind: " + object.getKind());
            }
        }
    }

    /**
     * Accepts SystemDefaults.TextStyles.<constant> or a two-part reference <ref>.style.
     */
    private static class TextStyleValueKindSupport extends ValueKindSupport<TextStyleHolder> {

        private TextStyleValueKindSupport() {
            
            super(TextStyleHolder.class);
        }

        @Override
        public boolean isMatchingSimpleValue(ASTExpression astExpression) {
            
            TextStyleHolder textStyleHolder = parseSimpleValue(astExpression);
            if (textStyleHolder != null) {
                
                return true;
            }
            
            return false;
        }

        @Override
        public TextStyleHolder parseSimpleValue(ASTExpression astExpression) {
            if (astExpression instanceof ASTQualifiedName) {
                
                ASTQualifiedName name = (ASTQualifiedName)astExpression;
                
                // The system form needs exactly three parts. A two-part name fails here and moves
                // on to the reference check.
                TextStyleHolder.SystemTextStyleKind kind = parseQualifiedNameForEnum(name, TextStyleHolder.SystemTextStyleKind.values(),
                                                                           "SystemDefaults", "TextStyles");
                
                if (kind != null) {
                    
                    return new TextStyleHolder(kind);
                }

                String indirectRef = parseAsIndirectReferenceOrNull(name, "style");
                // A reference whose first part is null or empty is rejected through
                // TypeUtil.isEmptyOrNull, leaving the result null.
                if (!TypeUtil.isEmptyOrNull(indirectRef)) {
                    return new TextStyleHolder(indirectRef);
                }
            }
            
            return null;
        }

        @Override
        public boolean isValidSimpleValue(Object object) {
            
            return object instanceof TextStyleHolder;
        }

        @Override
        public ASTExpression createSimpleASTExpression(TextStyleHolder object) {
            
            // Writes a system style as SystemDefaults.TextStyles.<name> and a reference as
            // <ref>.style, the same shapes parseSimpleValue reads.
            switch (object.getKind()) {
            case SYSTEM_TEXT_STYLE: {
                
                TextStyleHolder.SystemTextStyleKind systemKind = object.getSystemKind();
                
                return new ASTQualifiedName("SystemDefaults", "TextStyles", systemKind.name());
            }
            case INDIRECT_REFERENCE: {
                
                String indirectReferenceString = object.getIndirectReferenceString();
                
                return new ASTQualifiedName(indirectReferenceString, "style");
            }
            default: throw QMLLogger.error("Unknown TextStyleHolder.Kind: " + object.getKind());
            }
        }
    }
}
