/*
 * Maps declared type names to the type names the model uses, through one static lookup table.
 * processType does an exact-match lookup and returns the input unchanged when there is no entry.
 * The static initializer fills the table with explicit entries first. It then calls
 * processBasicTypes, which adds Qt value types mapped to their declarative value-type names.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts declared type names into the type names used by the model.<br>
 * "int32_t" is always resolved to "int".
 */
public final class CompDefVersion2TypeConverter {

	/**
	 * Written only inside the static initializer and afterwards only read by processType.
	 */
	private static final Map<String, String> TYPE_CONVERSION_MAP = new HashMap<String, String>();

	private CompDefVersion2TypeConverter() {
		// constructor disabled
	}

	static {
		TYPE_CONVERSION_MAP.put("QVariantList", "QList<QVariant>");
		TYPE_CONVERSION_MAP.put("QStringList", "QList<QString>");
		TYPE_CONVERSION_MAP.put("QVariantMap", "QVariant");
		TYPE_CONVERSION_MAP.put("QDeclarativeComponent", "QObject");

		TYPE_CONVERSION_MAP.put("int32_t", "int");
		TYPE_CONVERSION_MAP.put("uint32_t", "int");
		TYPE_CONVERSION_MAP.put("uint64_t", "int");
		TYPE_CONVERSION_MAP.put("quint64", "int");
		TYPE_CONVERSION_MAP.put("float", "float");
		TYPE_CONVERSION_MAP.put("unsigned long", "int");
		TYPE_CONVERSION_MAP.put("unsigned", "int");
		TYPE_CONVERSION_MAP.put("unsigned int", "int");

		TYPE_CONVERSION_MAP.put("QDeclarativeComponent::Status", "QVariant");
		TYPE_CONVERSION_MAP.put("bb::cascades::multimedia::SharedUCharPointer", "int");

		TYPE_CONVERSION_MAP.put("real", "#qml::real");
		TYPE_CONVERSION_MAP.put("qreal", "#qml::real");
		TYPE_CONVERSION_MAP.put("rect", "#qml::rect");
		TYPE_CONVERSION_MAP.put("bool", "#qml::bool");
		TYPE_CONVERSION_MAP.put("size", "#qml::size");
		
		// Runs last, so any of its keys that also appeared above would overwrite the earlier
		// mapping.
		processBasicTypes(TYPE_CONVERSION_MAP);
	}

	/**
	 * Exact string match only. Example: "uint32_t" gives "int", while "const int" or "QString" is
	 * not a key and is returned as given. A null argument finds no entry in the HashMap and
	 * returns null.
	 */
	public static String processType(String typeName) {
		String converted = TYPE_CONVERSION_MAP.get(typeName);
		if (converted != null) {
			return converted;
		}
		return typeName;
	}
	
	
	/**
	 * Writes into the map it is given; put replaces any existing entry for the same key.
	 */
	public static void  processBasicTypes(Map<String, String> conversionMap){
		conversionMap.put("QFont", "QDeclarativeFontValueType");
		conversionMap.put("QVector2D", "QDeclarativeVector2DValueType");
		conversionMap.put("QVector3D", "QDeclarativeVector3DValueType");
		conversionMap.put("QVector4D", "QDeclarativeVector4DValueType");		
		conversionMap.put("QQuaternion", "QDeclarativeQuaternionValueType");
		conversionMap.put("QMatrix4x4", "QDeclarativeMatrix4x4ValueType");

		conversionMap.put("QPoint", "QDeclarativePointValueType");
		conversionMap.put("QPointF", "QDeclarativePointFValueType");
		conversionMap.put("QSize", "QDeclarativeSizeValueType");
		conversionMap.put("QSizeF", "QDeclarativeSizeFValueType");
		conversionMap.put("QRect", "QDeclarativeRectValueType");
		conversionMap.put("QRectF", "QDeclarativeRectFValueType");
	}

}
