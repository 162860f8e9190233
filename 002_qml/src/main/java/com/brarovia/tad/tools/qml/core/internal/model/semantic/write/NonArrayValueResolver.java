package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.model.SemanticModel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.BlockValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ComponentValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.EnumValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ReferenceValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.SimpleValue;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.Value;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.ValueKindSupport;
import com.brarovia.tad.tools.qml.core.model.IArrayValue;
import com.brarovia.tad.tools.qml.core.model.IAtomSelector;
import com.brarovia.tad.tools.qml.core.model.IBlockValue;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentValue;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumValue;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IProperty;
import com.brarovia.tad.tools.qml.core.model.IReferenceValue;
import com.brarovia.tad.tools.qml.core.model.ISignal;
import com.brarovia.tad.tools.qml.core.model.ISimpleValue;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.SimpleValueKind;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Responsible to check whether an AST expression can be used to update existing values or to create
 * new ones.
 *
 */
public abstract class NonArrayValueResolver {

  /**
   * AST expression for which the value is resolved.
   */
  protected final ASTExpression astExpression;

  /**
   * Implements an {@link IAtomSelector}, which works to match AST expressions with existing values.
   */
  private final class ValueMatchingASTValueResolver implements IAtomSelector<Boolean> {

    /**
     * Only values are matched against an AST expression. Model, component, property and signal are
     * not values, so reaching them is reported as an error.
     */
    @Override
    public Boolean select(IModel model) {
      throw QMLLogger.error("Unsupported matching operation: " + model);
    }

    @Override
    public Boolean select(IComponent component) {
      throw QMLLogger.error("Unsupported matching operation: " + component);
    }

    @Override
    public Boolean select(IProperty property) {
      throw QMLLogger.error("Unsupported matching operation: " + property);
    }

    @Override
    public Boolean select(ISignal signal) {
      throw QMLLogger.error("Unsupported matching operation: " + signal);
    }

    /**
     * Always matches, so an existing array value is reused whenever its identity matches.
     */
    @Override
    public Boolean select(IArrayValue arrayValue) {
      /**
       * Identity and type are already checked by the Array and No update has to be done on the
       * resolver level.
       * 
       * UpdateArrayValue iterates over its elements and calls UpdateValue for each one of them.
       */
      return true;
    }

    @Override
    public Boolean select(IBlockValue blockValue) {
      // Only the fallback block resolver can reuse a block value. A typed resolver never matches a
      // block value, so a value that was once free text is replaced once the expression resolves
      // to a proper type.
      if (isBlockResolver() && UpdateBlockValue.isMatchingBlockValue(astExpression)) {
        return true;
      }
      return false;
    }

    @Override
    public Boolean select(IComponentValue componentValue) {
      // Custom components (QML names unknown to the model info) are accepted here, as in the
      // second pass of create.
      return UpdateComponentValue.isMatchingComponentValue(astExpression,
          componentValue.getModel().getContext().getModelInfo(),
          componentValue.getAllowedComponentInfo(), true);
    }

    @Override
    public Boolean select(IEnumValue enumValue) {
      return UpdateEnumValue.isMatchingEnumValue(astExpression,
          enumValue.getModel().getContext().getModelInfo(), enumValue.getEnumInfo());
    }

    @Override
    public Boolean select(IReferenceValue referenceValue) {
      return UpdateReferenceValue.isMatchingReferenceValue(astExpression);
    }

    @Override
    public Boolean select(ISimpleValue simpleValue) {
      return ValueKindSupport.<Object> getFor(simpleValue.getSimpleValueKind())
          .isMatchingSimpleValue(astExpression);
    }
  }

  /**
   * Constructor.
   * 
   * @param astExpression
   */
  protected NonArrayValueResolver(ASTExpression astExpression) {
    this.astExpression = astExpression;
  }

  /**
   * @return true if this is a resolver to create a block value.
   */
  protected boolean isBlockResolver() {
    // Overridden only by BlockResolver.
    return false;
  }

  /**
   * Checks whether this resolver matched given value by identity and type.
   * 
   * null values are matched by identity.
   * 
   * @param value
   * @return true if this resolver matched given value by identity and type.
   */
  public final boolean isMatchingValueByIdentityAndType(Value value) {
    // Two nulls match, so an unset property stays unset. A null value with a non-null expression
    // never matches, and the caller then creates a new value.
    if (value == null && astExpression == null) {
      /**
       * This case is valid. Tha resolver reflect that the property is set initially, but it is not
       * set explicitly from QML job.
       */
      return true;
    }
    // The identity check comes first. The type check through the visitor runs only for the same
    // AST node.
    if (value != null && astExpression != null
        && TypeUtil.equals(value.getASTIdentity(), astExpression.getUniqueID())) {
      if (value.accept(new ValueMatchingASTValueResolver()).booleanValue()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates and returns a new semantic model value based on this resolution.
   * 
   * @return a new semantic model value based on this resolution.
   */
  public abstract Value createValue();

  /**
   * Creates and returns the appropriate resolver depending on the given context of the update
   * operation.
   * 
   * @param typeInfo
   * @param astExpression
   * @param model
   * @return resolver
   */
  static public NonArrayValueResolver create(final SemanticModel model, ITypeInfo typeInfo,
      final ASTExpression astExpression) {
    /*
     * Use AST expression to define the expected type.
     */
    final List<IComponentInfo> compList = new ArrayList<IComponentInfo>();
    // Each type info is tried in turn: a known component, then an enum, then a simple kind. The
    // first hit wins, so the order of getTypeInfoList decides precedence.
    for (ITypeInfo ti : typeInfo.getTypeInfoList()) {
      IComponentInfo ci = ti.getComponentInfoOrNull();
      if (ci != null) {
        // Custom components are not allowed in this first pass, so a known type anywhere in the
        // list beats a custom one.
        if (UpdateComponentValue.isMatchingComponentValue(astExpression, model.getModelInfo(), ci,
            false)) {
          return new NonArrayValueResolver(astExpression) {

            @Override
            public Value createValue() {
              return new ComponentValue(model, astExpression.getUniqueID(), ci);
            }
          };
        }
        // The component infos are kept for the second, looser pass below.
        compList.add(ci);
      }
      final IEnumInfo ei = ti.getEnumInfoOrNull();
      if (ei != null
          && UpdateEnumValue.isMatchingEnumValue(astExpression, model.getModelInfo(), ei)) {
        return new NonArrayValueResolver(astExpression) {

          @Override
          public Value createValue() {
            return new EnumValue(model, astExpression.getUniqueID(), ei);
          }
        };
      }
      SimpleValueKind svk = ti.getSimpleValueKind();
      if (svk != null) {
        NonArrayValueResolver resolver = getSimpleValueResolver(model, astExpression, svk);
        if (resolver != null) {
          return resolver;
        }
      }

    }
    // Second pass: only the first component info is used, now accepting custom components. After
    // that, any expression that reads as a reference may point to any of the collected component
    // infos.
    if (!compList.isEmpty()) {
      if (UpdateComponentValue.isMatchingComponentValue(astExpression, model.getModelInfo(),
          compList.get(0), true)) {
        return new NonArrayValueResolver(astExpression) {

          @Override
          public Value createValue() {
            return new ComponentValue(model, astExpression.getUniqueID(), compList.get(0));
          }
        };
      }
      if (UpdateReferenceValue.isMatchingReferenceValue(astExpression)) {
        return new NonArrayValueResolver(astExpression) {

          @Override
          public Value createValue() {
            return new ReferenceValue(model, astExpression.getUniqueID(), compList);
          }
        };
      }
    }
    // A null literal is accepted for any type and becomes a NULL simple value.
    if (ValueKindSupport.getFor(SimpleValueKind.NULL).isMatchingSimpleValue(astExpression)) {
      return new NonArrayValueResolver(astExpression) {

        @Override
        public Value createValue() {
          return new SimpleValue(model, astExpression.getUniqueID(), SimpleValueKind.NULL);
        }
      };
    }
    // Nothing typed matched, so the expression is kept as a block. create therefore never returns
    // null.
    return createFallbackBlockResolver(model, astExpression);
  }

  /**
   * Creates recursively a resolver for a passed in simple value kind. This information can be used
   * when creating the (matching) resolver.
   * 
   * @param model
   * @param astExpression
   * @param svk simple value kind.
   * @return resolver to create a simple value of passed in simple value kind.
   */
  private static NonArrayValueResolver getSimpleValueResolver(final SemanticModel model,
      final ASTExpression astExpression, final SimpleValueKind svk) {
    // Stays null unless a sub kind produces a resolver.
    NonArrayValueResolver resovler;
    ValueKindSupport<?> support = ValueKindSupport.getFor(svk);
    if (support.isMatchingSimpleValue(astExpression)) {
      return new NonArrayValueResolver(astExpression) {

        @Override
        public Value createValue() {
          return new SimpleValue(model, astExpression.getUniqueID(), svk);
        }
      };
    }
    // Depth-first: a kind is tried before its sub kinds, and sub kinds are tried in list order.
    // The recursion ends only at kinds with an empty sub kind list.
    Iterator<SimpleValueKind> iterator = svk.getSubKindList().iterator();
    while ((iterator.hasNext())) {
      SimpleValueKind subKind = iterator.next();
      if ((resovler = getSimpleValueResolver(model, astExpression, subKind)) != null) {
        return resovler;
      }
    }
    return null;
  }

  /**
   * Creates and returns the default block value resolver.
   * 
   * This resolver is used as a default resolution option, e.g. when no matching value can be
   * resolved.
   * 
   * @param model
   * @param astExpression
   * @return resolver
   */
  public static BlockResolver createFallbackBlockResolver(final SemanticModel model,
      final ASTExpression astExpression) {
    return new BlockResolver(model, astExpression);
  }

  /**
   * A resolver class for values of type {@link BlockValue}.
   * 
   */
  static final class BlockResolver extends NonArrayValueResolver {

    private final SemanticModel model;

    /**
     * Creates a block resolver for the given AST expression.
     */
    public BlockResolver(SemanticModel model, ASTExpression astExpression) {
      super(astExpression);
      this.model = model;
    }

    @Override
    protected boolean isBlockResolver() {
      return true;
    }

    @Override
    public BlockValue createValue() {
      // A null expression yields no value. Callers must accept a null result from createValue.
      return astExpression != null ? new BlockValue(this.model, astExpression.getUniqueID()):null;
    }
  }

}
