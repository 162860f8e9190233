/*
 * Enumerates the value and object types that the QML model tells apart across the JavaScript, C++
 * and QML domains. Each constant records a domain, a declaration name, a component identifier, a
 * group and a simple value kind, all fixed once the enum is initialized. Callers read these
 * through accessors. isSimple and getFullDeclarationName derive their answers from whether a
 * declaration name is present, and getFullDeclarationName adds the prefix that getPrefixForDomain
 * picks for the domain.
 */
package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexer;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo.Domain;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo.Group;

enum Kind {

  /**
   * JS_PRIMITIVE_OBJECT and JS_OBJECT share the component identifier "#js::object" and differ only
   * in declaration name, so they cannot be told apart by component identifier.
   */
  JS_PRIMITIVE_OBJECT(Domain.JAVASCRIPT, "object", "#js::object", Group.OTHER, null),
  JS_PRIMITIVE_NUMBER(Domain.JAVASCRIPT, "number", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),
  JS_PRIMITIVE_STRING(Domain.JAVASCRIPT, "string", "#js::String", Group.STRING, SimpleValueKind.STRING),
  JS_PRIMITIVE_BOOLEAN(Domain.JAVASCRIPT, "boolean", "#js::Boolean", Group.BOOLEAN, SimpleValueKind.BOOL),

  /**
   * The literal kinds share component identifier, group and simple value kind with the matching
   * primitive and object kinds. Only their declaration names and isLiteral, which returns true
   * just for these three, set them apart.
   */
  JS_LITERAL_NUMBER(Domain.JAVASCRIPT, "number literal", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),
  JS_LITERAL_STRING(Domain.JAVASCRIPT, "string literal", "#js::String", Group.STRING, SimpleValueKind.STRING),
  JS_LITERAL_BOOLEAN(Domain.JAVASCRIPT, "boolean literal", "#js::Boolean", Group.BOOLEAN, SimpleValueKind.BOOL),

  JS_OBJECT_NUMBER(Domain.JAVASCRIPT, "Number object", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),
  JS_OBJECT_STRING(Domain.JAVASCRIPT, "String object", "#js::String", Group.STRING, SimpleValueKind.STRING),
  JS_OBJECT_BOOLEAN(Domain.JAVASCRIPT, "Boolean object", "#js::Boolean", Group.BOOLEAN, SimpleValueKind.BOOL),

  JS_OBJECT(Domain.JAVASCRIPT, "Object", "#js::object", Group.OTHER, null),
  JS_REGEXP(Domain.JAVASCRIPT, "RegExp", "#js::RegExp", Group.OTHER, null),
  JS_ARRAY(Domain.JAVASCRIPT, "Array", "#js::Array", Group.OTHER, null),

  JS_NUMBER(Domain.JAVASCRIPT, "Number", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),
  JS_BOOLEAN(Domain.JAVASCRIPT, "Boolean", "#js::Boolean", Group.BOOLEAN, SimpleValueKind.BOOL),
  JS_STRING(Domain.JAVASCRIPT, "String", "#js::String", Group.STRING, SimpleValueKind.STRING),
  /**
   * The two-argument constructor leaves the declaration name null, so isSimple returns false and
   * getFullDeclarationName returns null for JS_TYPE.
   */
  JS_TYPE(Domain.JAVASCRIPT, Group.OTHER),

  JS_DATE(Domain.JAVASCRIPT, "Date", "#js::Date", Group.DATE, SimpleValueKind.DATE),

  JS_FUNCTION(Domain.JAVASCRIPT, "Function", "#js::Function", Group.OTHER, null),
  /**
   * Its declaration name is null, so the kind is not simple and has no full declaration name, even
   * though a component identifier is set.
   */
  JS_FUNCTION_SCOPE(Domain.JAVASCRIPT, null, "#js::FunctionScope", Group.OTHER, null), // scope of a js function

  JS_SIGNAL(Domain.JAVASCRIPT, "signal", "#js::Signal", Group.OTHER, null),
  JS_ERROR(Domain.JAVASCRIPT, "Error", "#js::Error", Group.JAVASCRIPT_ERROR_OBJECT, null),

  /**
   * These have a declaration name but no component identifier. isSimple looks only at the name, so
   * JS_UNKNOWN and JS_NULL count as simple, and their full names are "#js::unknown" and
   * "#js::null".
   */
  JS_UNKNOWN(Domain.JAVASCRIPT, "unknown", null, Group.UNKNOWN, null),
  JS_NULL(Domain.JAVASCRIPT, "null", null, Group.OTHER, null),

  /**
   * getPrefixForDomain has no CPP case, so C++ full names add no prefix: CPP_UINT yields "uint"
   * and CPP_UNSIGNED_INT yields "unsigned int". Both still map to "#js::Number".
   */
  CPP_BYTE(Domain.CPP, "byte", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_UCHAR(Domain.CPP, "unsigned char", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_INT(Domain.CPP, "int", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_UINT(Domain.CPP, "uint", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_UNSIGNED_INT(Domain.CPP, "unsigned int", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_QINT32(Domain.CPP, "qint32", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_QUINT32(Domain.CPP, "quint32", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_QINT64(Domain.CPP, "qint64", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_QUINT64(Domain.CPP, "quint64", "#js::Number", Group.NUMBER, SimpleValueKind.INT),

  CPP_LONG(Domain.CPP, "long", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_QLONGLONG(Domain.CPP, "qlonglong", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  CPP_QULONGLONG(Domain.CPP, "qulonglong", "#js::Number", Group.NUMBER, SimpleValueKind.INT),

  CPP_FLOAT(Domain.CPP, "float", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),
  CPP_QREAL(Domain.CPP, "qreal", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),
  CPP_DOUBLE(Domain.CPP, "double", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),

  CPP_STRING(Domain.CPP, "QString", "#js::String", Group.STRING, SimpleValueKind.STRING),

  CPP_QBOOL(Domain.CPP, "QBool", "#js::Boolean", Group.BOOLEAN, SimpleValueKind.BOOL),

  CPP_QTIME(Domain.CPP, "QTime", "#js::Date", Group.TIME, SimpleValueKind.QTIME),
  CPP_QDATETIME(Domain.CPP, "QDateTime", "#js::Date", Group.DATETIME, SimpleValueKind.QDATETIME),
  CPP_QDATE(Domain.CPP, "QDate", "#js::Date", Group.DATE, SimpleValueKind.DATE),

  CPP_QMATRIX4X4(Domain.CPP, "QMatrix4x4", "QDeclarativeMatrix4x4ValueType", Group.MATRIX4X4, null),
  CPP_QQUATERNION(Domain.CPP, "QQuaternion", "QDeclarativeQuaternionValueType", Group.QUATERNION, null),

  /**
   * The conditional is evaluated once, when the enum constants are built, so each component
   * identifier keeps the value the flag had at class initialization. In legacy mode QPoint and
   * QPointF both map to "#qml::point".
   */
  CPP_QPOINT(Domain.CPP, "QPoint", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::point" : "QDeclarativePointValueType", Group.POINT, null),
  CPP_QPOINTF(Domain.CPP, "QPointF", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::point" : "QDeclarativePointFValueType", Group.POINT, null),

  CPP_QRECT(Domain.CPP, "QRect", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::rect" : "QDeclarativeRectValueType", Group.RECT, SimpleValueKind.RECT),
  CPP_QRECTF(Domain.CPP, "QRectF", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::rect" : "QDeclarativeRectFValueType", Group.RECT, SimpleValueKind.RECT),

  CPP_QSIZE(Domain.CPP, "QSize", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::size" : "QDeclarativeSizeValueType", Group.SIZE, SimpleValueKind.SIZE),
  CPP_QSIZEF(Domain.CPP, "QSizeF", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::size" : "QDeclarativeSizeFValueType", Group.SIZE, SimpleValueKind.SIZE),

  /**
   * The component identifier is null here, but the group and simple value kind are set, so lookups
   * by simple value kind still work.
   */
  CPP_QBYTEARRAY(Domain.CPP, "QByteArray", null, Group.OTHER, SimpleValueKind.QBYTEARRAY),
  CPP_QREGEXP(Domain.CPP, "QRegExp", "#js::RegExp", Group.OTHER, null),

  CPP_QCOLOR(Domain.CPP, "QColor", null, Group.COLOR, SimpleValueKind.COLOR),

  CPP_QFONT(Domain.CPP, "QFont", "QDeclarativeFontValueType", Group.FONT, null),

  CPP_QVECTOR2D(Domain.CPP, "QVector2D", "QDeclarativeVector2DValueType", Group.VECTOR2D, null),
  CPP_QVECTOR3D(Domain.CPP, "QVector3D", "QDeclarativeVector3DValueType", Group.VECTOR3D, null),
  CPP_QVECTOR4D(Domain.CPP, "QVector4D", "QDeclarativeVector4DValueType", Group.VECTOR4D, null),

  CPP_URL(Domain.CPP, "QUrl", "#js::String", Group.URL, SimpleValueKind.URL),
  CPP_QLOCALE(Domain.CPP, "QLocale", null, Group.LOCALE, null),

  /**
   * CPP_VARIANT has a declaration name, yet isSimple excludes it by name.
   */
  CPP_VARIANT(Domain.CPP, "QVariant", "QVariant", Group.VARIANT, null),

  /**
   * Neither kind has a declaration name. They differ only in group: COMPONENT versus VALUE_TYPE.
   */
  CPP_QOBJECT(Domain.CPP, Group.COMPONENT),
  CPP_OBJECT(Domain.CPP, Group.VALUE_TYPE),
  CPP_QDECLARATIVE_COMPONENT(Domain.CPP, "QDeclarativeComponent", "QDeclarativeComponent", Group.COMPONENT, null),
  CPP_QQML_COMPONENT(Domain.CPP, "QQmlComponent", "QQmlComponent", Group.COMPONENT, null),

  CPP_VOID(Domain.CPP, "void", null, Group.VOID, null),
  CPP_V4FUNCTION(Domain.CPP, "QQmlV4Function", null, Group.V4FUNCTION, null),
  CPP_V4HANDLE(Domain.CPP, "QQmlV4Handle", null, Group.NO_TYPE_CHECK, null),
  CPP_QDECLARATIVE_BINDING(Domain.CPP, "QDeclarativeBinding", null, Group.NO_TYPE_CHECK, null),
  CPP_QQML_BINDING(Domain.CPP, "QQmlBinding", null, Group.NO_TYPE_CHECK, null),

  /**
   * Like QML_UNKNOWN, this has no declaration name, so it is not simple, unlike JS_UNKNOWN.
   */
  CPP_UNKNOWN(Domain.CPP, Group.UNKNOWN),

  /**
   * QML full names take the "#qml::" prefix, so QML_BOOL yields "#qml::bool" and QML_INT yields
   * "#qml::int".
   */
  QML_BOOL(Domain.QML, "bool", "#js::Boolean", Group.BOOLEAN, SimpleValueKind.BOOL),

  QML_INT(Domain.QML, "int", "#js::Number", Group.NUMBER, SimpleValueKind.INT),
  QML_REAL(Domain.QML, "real", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),
  QML_DOUBLE(Domain.QML, "double", "#js::Number", Group.NUMBER, SimpleValueKind.REAL),

  QML_STRING(Domain.QML, "string", "#js::String", Group.STRING, SimpleValueKind.STRING),
  QML_URL(Domain.QML, "url", "#js::string", Group.URL, SimpleValueKind.URL),
  QML_ACTION(Domain.QML, "action", "#qml::action", Group.ACTION, null),
  QML_POINT(Domain.QML, "point", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::point" : "QDeclarativePointValueType", Group.POINT, null),
  QML_RECT(Domain.QML, "rect", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::rect" : "QDeclarativeRectValueType", Group.RECT, SimpleValueKind.RECT),
  QML_SIZE(Domain.QML, "size", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::size" : "QDeclarativeSizeValueType", Group.SIZE, SimpleValueKind.SIZE),

  QML_VECTOR2D(Domain.QML, "vector2d", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::vector2d" : "QDeclarativeVector2DValueType", Group.VECTOR2D, null),
  QML_VECTOR3D(Domain.QML, "vector3d", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::vector3d" : "QDeclarativeVector3DValueType", Group.VECTOR3D, null),
  QML_VECTOR4D(Domain.QML, "vector4d", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#qml::vector4d" : "QDeclarativeVector4DValueType", Group.VECTOR4D, null),

  QML_MATRIX4X4(Domain.QML, "matrix4x4", "#qml::matrix4x4", Group.MATRIX4X4, null),
  QML_QUATERNION(Domain.QML, "quaternion", "#qml::quaternion", Group.QUATERNION, null),

  QML_DATE(Domain.QML, "date", "#js::Date", Group.DATE, SimpleValueKind.DATE),
  QML_TIME(Domain.QML, "time", "#js::string", Group.TIME, SimpleValueKind.QTIME),

  QML_COLOR(Domain.QML, "color", null, Group.COLOR, SimpleValueKind.COLOR),

  QML_FONT(Domain.QML, "font", FileIndexer.USE_LEGACY_MODEL_LOADER ? "#js::font" : "QDeclarativeFontValueType", Group.FONT, null),

  QML_OBJECT_ID(Domain.QML, "id", null, Group.OTHER, null),

  /**
   * isSimple excludes QML_VARIANT explicitly but not QML_VAR. QML_VAR therefore reports simple,
   * even though both share the component identifier "QVariant" and Group.VARIANT.
   */
  QML_VARIANT(Domain.QML, "variant", "QVariant", Group.VARIANT, null),
  QML_VAR(Domain.QML, "var", "QVariant", Group.VARIANT, null),
  /**
   * Both enumeration kinds use the two-argument constructor, so they share Group.ENUMERATION and
   * carry no name, component identifier or simple value kind.
   */
  ENUMERATION(Domain.QML, Group.ENUMERATION),
  ENUM_VALUE(Domain.QML, Group.ENUMERATION),
  QML_OBJECT(Domain.QML, Group.COMPONENT),
  QML_UNKNOWN(Domain.QML, Group.UNKNOWN),

  /**
   * ERROR and INFO are in the QML domain with Group.OTHER and no name, so they are not simple.
   */
  ERROR(Domain.QML, Group.OTHER),
  INFO(Domain.QML, Group.OTHER);

  /**
   * Constructor for all types with non simple declaration.
   * 
   * @param domain
   *          The language domain.
   * @param group
   *          The group.
   */
  Kind(Domain domain, Group group) {
    // Declaration name, component identifier and simple value kind are passed as null, so a kind
    // built this way returns null from those accessors and false from isSimple.
    this(domain, null, null, group, null);
  }

  /**
   * Constructor for types without group and simple value kind.
   * 
   * @param domain
   *          The language domain.
   * @param declarationName
   *          The type without domain prefix.
   * @param componentID
   *          The component identifier.
   */
  Kind(Domain domain, String declarationName, String componentID) {
    // Group and simple value kind are passed as null, so getGroup and getSimpleValueKind return
    // null for a kind built this way.
    this(domain, declarationName, componentID, null, null);
  }

  /**
   * Constructor for simple types of different language context.
   * 
   * @param domain
   *          The language domain.
   * @param declarationName
   *          The type without domain prefix.
   * @param componentID
   *          The component identifier.
   * @param group
   *          The group.
   * @param simpleValueKind
   *          The kind.
   */
  Kind(Domain domain, String declarationName, String componentID, Group group, SimpleValueKind simpleValueKind) {
    // Values are stored exactly as given, nulls included. Each accessor returns them without
    // substitution.
    this.domain = domain;
    this.declarationName = declarationName;
    this.componentID = componentID;
    this.group = group;
    this.simpleValueKind = simpleValueKind;
  }

  /**
   * This method returns true for simple types.
   * 
   * @return true if this is a simple type.
   */
  boolean isSimple() {
    // This check must run before the name test, because both variant kinds have non-null
    // declaration names and would otherwise report simple.
    if (this == CPP_VARIANT || this == QML_VARIANT) {
      return false;
    }
    // JS_TYPE and JS_FUNCTION_SCOPE give false here, while JS_NULL gives true.
    return this.declarationName != null;
  }

  /**
   * This method returns the name of type without domain prefix or null.
   * 
   * @return The name or null, if this is not a simple type.
   */
  String getDeclarationName() {
    return this.declarationName;
  }

  /**
   * This method returns the full declaration name with domain prefix or null.
   * 
   * @return The full declaration name with domain prefix or null.
   */
  String getFullDeclarationName() {
    // The prefix comes from getPrefixForDomain. JS_LITERAL_NUMBER yields "#js::number literal",
    // QML_URL yields "#qml::url" and CPP_QSTRING-style kinds such as CPP_STRING yield "QString".
    if (this.declarationName != null) {
      return getPrefixForDomain(this.domain) + this.declarationName;
    }
    return null;
  }

  /**
   * This method returns the language domain for this type.
   * 
   * @return The language domain.
   */
  Domain getDomain() {
    return this.domain;
  }

  /**
   * This method returns the unique identifier for this type.
   * 
   * @return The unique identifier for this type.
   */
  String getUniqueID() {
    // Several kinds share a declaration name, for example CPP_INT and QML_INT both use "int". The
    // enum constant name stays distinct where the declaration name may not.
    return name();
  }

  /**
   * This method returns the identifier used for the component for this type.
   * 
   * @return The identifier used for the component for this type.
   */
  String getComponentID() {
    // This may be null, as for QML_COLOR, CPP_QBYTEARRAY and JS_UNKNOWN.
    return componentID;
  }

  /**
   * Returns the group.
   */
  Group getGroup() {
    // Every constant declared here supplies a group. Null would come only from the three-argument
    // constructor.
    return this.group;
  }

  /**
   * @return The encapsulated simple value kind.
   */
  SimpleValueKind getSimpleValueKind() {
    // This is null for kinds without a simple value form, such as JS_ARRAY, QML_FONT or
    // CPP_QOBJECT.
    return simpleValueKind;
  }

  /**
   * Returns whether this type is a simple value literal.
   * 
   * @return True if this type is a simple value literal.
   */
  boolean isLiteral() {
    // Only the three JS_LITERAL_* kinds return true. The matching primitive kinds such as
    // JS_PRIMITIVE_NUMBER return false.
    switch (this) {
      case JS_LITERAL_NUMBER:
      case JS_LITERAL_STRING:
      case JS_LITERAL_BOOLEAN:
        return true;
      default:
        return false;
    }
  }

  /**
   * Only QML and JAVASCRIPT get a prefix. CPP and any other domain fall to the default branch, so
   * getFullDeclarationName returns the bare declaration name for them.
   */
  static String getPrefixForDomain(Domain domain) {
    switch (domain) {
      case QML:
        return "#qml::";
      case JAVASCRIPT:
        return "#js::";
      default:
        return "";
    }
  }

  // #################### Private part ####################

  private final Domain domain;
  /**
   * A null declaration name is what makes a kind non-simple and gives it no full declaration name.
   */
  private final String declarationName;
  /**
   * The component identifier may be null, and several kinds may share one, such as "#js::Number".
   */
  private final String componentID;
  private final Group group;
  /**
   * The simple value kind is null for kinds whose values are not treated as simple.
   */
  private final SimpleValueKind simpleValueKind;
}
