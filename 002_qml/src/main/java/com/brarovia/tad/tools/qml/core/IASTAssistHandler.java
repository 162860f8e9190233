/*
 * Contract between the code-completion logic and whatever inserts proposals into the editor.
 * Implementations report the caret context (current index, current and previous AST element,
 * required type), and the completion logic feeds proposals back through the insertAs methods, each
 * tagged with a Relevance. Relevance gives every proposal category two sort positions, a plain one
 * and a smart one. The two built-in resolvers choose that category for members of a component:
 * DEFAULT separates members declared on the type itself from members inherited from super types,
 * and GLOBAL puts every member into the context category.
 */
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.model.IAtomInfo;
import com.brarovia.tad.tools.qml.core.model.IBaseComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IEnumInfo;
import com.brarovia.tad.tools.qml.core.model.IInvokableInfo;
import com.brarovia.tad.tools.qml.core.model.IParameterInfo;
import com.brarovia.tad.tools.qml.core.model.IPropertyInfo;
import com.brarovia.tad.tools.qml.core.model.ISignalInfo;
import com.brarovia.tad.tools.qml.core.model.ISlotInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;

import java.util.List;

public interface IASTAssistHandler {
	
	/**
	 * Two kinds of proposal, SMART and OTHER.
	 */
	enum ProposalKind {
		SMART, OTHER;
	}
	
	/**
	 * Each category carries a plain and a smart position. For the first group, up to
	 * CONTEXT_INVOKABLE, the smart position is the plain one plus 10, for example JS_VAR goes from
	 * 10 to 20. From OBJECT on, the two are equal. ENUM is the only exception: it drops from 60 to
	 * 10, which is the lowest smart value of all.
	 */
	enum Relevance {
		/** JS variables */
		JS_VAR(10, 20),
		/** Function parameters */
		FCE_PARAM(10, 20),
		/** Current property in current object */
		OBJECT_PROPERTY(20, 30),
		/** Properties from current type */
		TYPE_PROPERTY(20, 30),
		/** Properties from super types */
		SUPER_TYPE_PROPERTY(20, 30),
		/** QML ID */
		ID(20, 30),
		/** Context properties / Root objects */
		CONTEXT_PROPERTY(30, 40),
		/** Attached properties */
		ATTACHED_PROPERTY(30, 40),
		/** Current signal slots in current object */
		OBJECT_SIGNAL(40, 50),
		/** JS functions in current object */
		OBJECT_FUNCTION(40, 50),
		/** Signals from current type */
		TYPE_SIGNAL(40, 50),
		/** Functions from current type */
		TYPE_FUNCTION(40, 50),
		/** Signals from super types */
		SUPER_TYPE_SIGNAL(40, 50),
		/** Functions from super types */
		SUPER_TYPE_FUNCTION(40, 50),
		/** Context invokables */
		CONTEXT_INVOKABLE(50, 60),
		/** Enum values */
		ENUM(60, 10),
		/** Object instances */
		OBJECT(70, 70),
		/** Keywords */
		KEYWORD(80, 80),
		/** Import resolving */
		IMPORT(90, 90),
		/** Asset files */
		ASSET_FILE(100, 100),
		/** Asset folders */
		ASSET_FOLDER(110, 110),
		;
		
		/**
		 * Position used by the plain ordering.
		 */
		private final int orderPosition;
		/**
		 * Position used by the smart ordering; it only differs from orderPosition as described on
		 * the enum.
		 */
		private final int smartOrderPosition;
		
		Relevance(int orderPosition, int smartOrderPosition) {
			this.orderPosition = orderPosition;
			this.smartOrderPosition = smartOrderPosition;
		}
		
		public int getOrderPosition() {
			return orderPosition;
		}
		
		public int getSmartOrderPosition() {
			return smartOrderPosition;
		}
	}
	
	/**
	 * Picks the Relevance for one member (property, signal, slot or invokable) as seen from the
	 * component cInfo.
	 */
	interface IRelevanceResolver {
		
		Relevance getRelevance(IBaseComponentInfo cInfo, IPropertyInfo prop);
		
		Relevance getRelevance(IBaseComponentInfo cInfo, ISignalInfo signal);
		
		Relevance getRelevance(IBaseComponentInfo cInfo, ISlotInfo slot);
		
		Relevance getRelevance(IBaseComponentInfo cInfo, IInvokableInfo invokable);
	}
	
	/**
	 * Members declared by cInfo itself, or treated as declared by it through isDirect, get the
	 * TYPE category. All others get the SUPER_TYPE category. Slots and invokables share the
	 * function categories.
	 */
	IRelevanceResolver DEFAULT = new IRelevanceResolver() {
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, IPropertyInfo prop) {
			return isDirect(prop.getDeclaringComponent(), cInfo) ? Relevance.TYPE_PROPERTY : Relevance.SUPER_TYPE_PROPERTY;
		}
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, ISignalInfo signal) {
			return isDirect(signal.getDeclaringComponent(), cInfo) ? Relevance.TYPE_SIGNAL : Relevance.SUPER_TYPE_SIGNAL;
		}
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, ISlotInfo slot) {
			return isDirect(slot.getDeclaringComponent(), cInfo) ? Relevance.TYPE_FUNCTION : Relevance.SUPER_TYPE_FUNCTION;
		}
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, IInvokableInfo invokable) {
			return isDirect(invokable.getDeclaringComponent(), cInfo) ? Relevance.TYPE_FUNCTION : Relevance.SUPER_TYPE_FUNCTION;
		}
		
		// Declarations are compared by identity, not equals. For an anonymous component or a
		// custom component, a member declared by any entry of its super component list also counts
		// as direct. For example, a property of the base type of an anonymous object then ranks as
		// TYPE_PROPERTY instead of SUPER_TYPE_PROPERTY. A null super list means not direct.
		private boolean isDirect(IBaseComponentInfo declaringInfo, IBaseComponentInfo cInfo) {
			if (declaringInfo == cInfo) {
				return true;
			}
			if (cInfo.getKind() == IAtomInfo.Kind.ANONYMOUS_COMP_INFO || (cInfo instanceof IComponentInfo && ((IComponentInfo) cInfo).isCustomComponent())) {
				List<? extends IComponentInfo> superList = cInfo.getSuperComponentInfoList();
				if (superList == null) {
					return false;
				}
				for (IComponentInfo superInfo : superList) {
					if (declaringInfo == superInfo) {
						return true;
					}
				}		
			}
			return false;
		}
	};
	
	/**
	 * Ignores both arguments and gives CONTEXT_PROPERTY for every kind of member, including
	 * signals and invokables.
	 */
	IRelevanceResolver GLOBAL = new IRelevanceResolver() {
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, IPropertyInfo prop) {
			return Relevance.CONTEXT_PROPERTY;
		}
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, ISignalInfo signal) {
			return Relevance.CONTEXT_PROPERTY;
		}
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, ISlotInfo slot) {
			return Relevance.CONTEXT_PROPERTY;
		}
		
		@Override
		public Relevance getRelevance(IBaseComponentInfo cInfo, IInvokableInfo invokable) {
			return Relevance.CONTEXT_PROPERTY;
		}
	};
	
	public int getCurrentIndex();
	
	public ASTElement getCurrentElement();
	
	public ASTElement getPrevElement();
	
	public ITypeInfo getPrevExprType(ASTElement currElem);
	
	public Object getParentQMLObjectName();
	
	public ISignalInfo getSignal(ASTQMLNamedValue value);
	
	boolean isInBlockObjListOrSigH();
	
	ITypeInfo getReqType();
	
	public void insertAsObjectName(IComponentInfo componentInfo);
	
	public void insertAsEnum(IEnumInfo enumInfo, ITypeInfoRepository.TypeMatch matchInfo);
	
	public void insertAsDirectKeyword(String keyword);
	
	public void insertAsWordWithKeywordImage(String word, Relevance relevance);
	
	public void insertAsWordWithKeywordImage(String word, Relevance relevance, IAtomInfo forObjectType);
	
	public void insertAsWordWithKeywordImage(String word, ITypeInfoRepository.TypeMatch match, Relevance relevance, IAtomInfo forObjectType);
	
	public void insertAsWordWithKeywordImage(String word, String propertyWord, String forPropKind, String qualifiedType, ITypeInfoRepository.TypeMatch match, Relevance relevance, IAtomInfo forObjectType);
	
	public void insertAsWordWithVarImage(String word, ITypeInfoRepository.TypeMatch match, Relevance relevance);
	
	public void insertAsProperty(String objectID, String objectKind, boolean anonymousInfo, boolean constDecl, ITypeInfoRepository.TypeMatch match, Relevance relevance, IPropertyInfo propInfo, boolean enumMode);
	
	public void insertAsPropertyWithIDInfo(String objectPath, String objectKind, boolean anonymousInfo, boolean isConstDecl, ITypeInfoRepository.TypeMatch match,  Relevance relevance, boolean isIDPart);
	
	public void insertAsSignal(String objectID, String signalName, List<? extends IParameterInfo> params, boolean declared, Relevance relevance, ISignalInfo signalInfo);
	
	public void insertAsFunction(String objectID, List<? extends IParameterInfo> params, boolean clipboard, boolean functionAnySignalHandler, ITypeInfoRepository.TypeMatch match, Relevance relevance, IInvokableInfo functionInfo);
	
	public void insertAsWordWithFunctionImage(String word, ITypeInfoRepository.TypeMatch match, Relevance orderedRelevance, IAtomInfo forObjectType);
}
