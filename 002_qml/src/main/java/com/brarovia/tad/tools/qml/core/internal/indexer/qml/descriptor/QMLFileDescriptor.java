package com.brarovia.tad.tools.qml.core.internal.indexer.qml.descriptor;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.indexer.ComponentID;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexedFile;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.Util;
import com.brarovia.tad.tools.qml.core.internal.indexer.qml.info.QMLComponentInfo;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.DisplayDesc;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.parser.ast.ASTExpression;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTNodeTypes;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLFunction;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLImport;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLMember;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPragma;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLSignal;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;
import com.brarovia.tad.tools.qml.parser.ast.ASTVisitor;
import com.brarovia.tad.tools.qml.parser.ast.ReadIterable;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * This class contains all information about a single QML file.
 */
public final class QMLFileDescriptor extends QMLAbstractComponentDescriptor {

	/** Pragma identifier marking the component as a singleton. */
	protected static final String PRAGMA_SINGLETON = "Singleton";

	/** File URI within the asset structure. */
	protected URI assetURI;

	/** List of descriptors for all JavaScript imports. */
	protected List<QMLImportAsDescriptor> importsAs;

	/** List of descriptors for all pragmas. */
	protected List<QMLPragmaDescriptor> pragmas;

	/** List of descriptors for aliased anonymous components. */
	protected List<QMLAliasedAnonymousComponentDescriptor> aliasedAnonymousComponents;

	/** Hash-code of the file text, when last read and parsed. */
	protected int textHash;

	/** Text of the comment that precedes the root object of the file. */
	protected String rootComment;

	/**
	 * @param uiaResolver - the UIAResolver used to query for base URI
	 * @param file - this resource
	 * @param qml - the AST object of the file
	 * @param fileBuffer - buffer containing the file text
	 * @param result - will be filled with a change status
	 */
	public QMLFileDescriptor(UIAResolver uiaResolver, IFile file, ASTQML qml, String fileBuffer,
			IndexedFile.UpdateStatus result) {
		// make sure that status of all superclass attributes is checked
		componentID = "";
		// Start from empty identity values so that updateLocation below sees any non-empty
		// component ID as a change and reports it.
		qmlName = "";
		superComponentNameCoords = new int[] {-1, -1};
		superComponentNameOffset = -1;
		textHash = getTextHash(fileBuffer);
		// With a null result, the location is not resolved here, so componentID and qmlName stay
		// "".
		if (result != null) {
			updateLocation(file, result, uiaResolver);
		}

		// init the structure
		// TODO: optimize and only create lists on demand
		qml.getContext().assertReadAccess();
		imports = new ArrayList<QMLImportDescriptor>();
		importsAs = new ArrayList<QMLImportAsDescriptor>();
		collectImports(qml.getImports(), imports, importsAs);

		pragmas = new ArrayList<QMLPragmaDescriptor>();
		collectPragmas(qml.getPragmas(), pragmas);

		ASTQMLObject rootObj = qml.getRootObject();
		rootComment = ASTUtils.getResolvedBlockCommentForElement(rootObj);
		// The resolver's aliased-ID list grows only through getAliasedAnonymousComponentID, so it
		// is empty until the root-object pass below has used the resolver.
		AliasResolverImpl aliasResolverImpl = new AliasResolverImpl(qml, this.file);
		initializeFromRootObject(file, qml, rootObj, aliasResolverImpl);

		// create and collect aliased anonymous components defined in this QML file
		aliasedAnonymousComponents = generateAliasedAnonymousComponents(aliasResolverImpl, qml);

		// A file without a super component (isEmpty) never requests an index update on creation.
		if ((result != null) && !isEmpty()) {
			result.setUpdateIsNeeded();
		}
	}

	/**
	 * @param qd - descriptor to copy.
	 */
	public QMLFileDescriptor(QMLFileDescriptor qd) {
		// this is a shallow copy, but the members should be read-only anyways
		super(qd);
		// Lists are copied but their descriptor elements are shared with the source.
		this.assetURI = qd.assetURI;

		this.importsAs = new ArrayList<QMLImportAsDescriptor>(qd.importsAs);
		this.pragmas = new ArrayList<QMLPragmaDescriptor>(qd.pragmas);
		this.aliasedAnonymousComponents = new ArrayList<QMLAliasedAnonymousComponentDescriptor>(qd.aliasedAnonymousComponents);
		this.textHash = qd.textHash;
		this.rootComment = qd.rootComment;
	}

	private List<QMLAliasedAnonymousComponentDescriptor> generateAliasedAnonymousComponents(
			AliasResolverImpl aliasResolverImpl, ASTQML qmlAST) {
		// Changes inside the nested components are reported to this discarded status; callers
		// detect them by comparing the whole returned list.
		IndexedFile.UpdateStatus status = new IndexedFile.UpdateStatus(null, false);
		List<QMLAliasedAnonymousComponentDescriptor> result = new ArrayList<QMLAliasedAnonymousComponentDescriptor>();
		// Every call to getAliasedAnonymousComponentID appends, so an ID aliased twice yields two
		// descriptors. The object may be null for an ID that is undefined or defined more than
		// once.
		for (String id : aliasResolverImpl.getAliasedObjectsIDs()) {
			ASTQMLObject qmlObj = aliasResolverImpl.getQMLObjectByIdOrNull(id);
			String compId = QMLAliasedAnonymousComponentDescriptor.toAliasedComponentID(this.file, id);
			result.add(new QMLAliasedAnonymousComponentDescriptor(this.file, qmlAST, this.qmlName, status, qmlObj,
					aliasResolverImpl, compId, this.imports));
		}
		return result;
	}

	/**
	 * Sets location and the component id for this file.
	 *
	 * @param file - file to be set for this element
	 * @param result - will be filled with a change status
	 * @param uiaResolver - the UIAResolver used to provide parent path information
	 */
	public void updateLocation(IFile file, IndexedFile.UpdateStatus result, UIAResolver uiaResolver) {
		String newComponentID = ComponentID.toComponentID(file);
		String newQMLName = "";

		this.file = file;
		if (file != null) {
			assetURI = null;
			try {
				assetURI = uiaResolver.getURIfromFile(file);
			} catch (Exception e) {
				QMLLogger.warning(e);
			}
			// The file is already replaced, but componentID and qmlName keep their old values and
			// no change is reported.
			if (assetURI == null) {
				// no asset URI could be resolved for the file
				return;
			}
			String ssp = assetURI.getSchemeSpecificPart();
			if (ssp != null) {
				int i = ssp.lastIndexOf('/');
				if (i != -1) {
					// Only URIs with a '/' are checked. For "/assets/ui/Main.qml" the name is
					// "Main"; a part without any '/' leaves the name "".
					if (!ssp.endsWith(".qml")) {
						throw QMLLogger.error("The QML component asset URI does not end with .qml: " + ssp);
					}
					newQMLName = ssp.substring(i + 1, ssp.length() - ".qml".length());
				}
			}
		} else {
			assetURI = null;
		}

		// qmlName is replaced only together with a component ID change.
		if (!newComponentID.equals(componentID)) {
			this.componentID = newComponentID;
			this.qmlName = newQMLName;
			result.setUpdateIsNeeded();
		}
	}

	/**
	 * Returns true if the hash-code of the given text is the same as one of the text
	 * that had been last read and parsed.
	 *
	 * @param text - to be checked, if it was already parsed
	 * @return true if and only if the text was already parsed.
	 */
	public boolean isSameText(String text) {
		// Equal hash codes are taken as equal text. A null text throws here, although getTextHash
		// maps null to 0.
		if (textHash == text.hashCode()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns hash-code of the text entering parameter.
	 *
	 * @param text - hash-code will be generated for this text
	 * @return hash-code of the text entering parameter, 0 for null
	 */
	private static final int getTextHash(String text) {
		// A null buffer hashes to 0, the same as an empty string.
		return (text != null ? text.hashCode() : 0);
	}

	/** @return list of descriptors with all JavaScript imports */
	public List<QMLImportAsDescriptor> getImportAsList() {
		return importsAs;
	}

	/** @return list of descriptors with all pragmas */
	public List<QMLPragmaDescriptor> getPragmas() {
		return pragmas;
	}

	/** @return list of descriptors with aliased anonymous components */
	public List<QMLAliasedAnonymousComponentDescriptor> getAliasedAnonymousComponents() {
		return aliasedAnonymousComponents;
	}

	/** @return URI of the file within the asset structure       */
	public URI getAssetURI() {
		return assetURI;
	}

	/**
	 * Updates the descriptor and reports changes of the signature.
	 *
	 * @param qml - abstract syntax tree of the file which should be parsed
	 * @param fileBuffer - QML text that corresponds to the AST
	 * @param status will be filled with a change status
	 */
	public void update(ASTQML qml, String fileBuffer, IndexedFile.UpdateStatus status) {
		int newTextHash = getTextHash(fileBuffer);
		// if this file was the same, finish the processing (our best effort)
		if (textHash == newTextHash) {
			return;
		}
		textHash = newTextHash;

		// Stays null when there is no root object or it has no object ID, which makes the
		// descriptor empty after this update.
		String newSuperComponent = null;

		// extract the new AST structures
		ASTQMLObject rootObj = qml.getRootObject();

		ReadIterable<ASTQMLImport> newImports = qml.getImports();

		// Any text change marks the file changed; setUpdateIsNeeded is added only when the
		// signature differs.
		status.setIsChanged();

		List<QMLImportDescriptor> tmpImports = new ArrayList<QMLImportDescriptor>();
		List<QMLImportAsDescriptor> tmpImportsAs = new ArrayList<QMLImportAsDescriptor>();
		collectImports(newImports, tmpImports, tmpImportsAs);
		if (!Util.areEqual(imports, tmpImports)) {
			imports = tmpImports;
			status.setUpdateIsNeeded();
		}

		if (!Util.areEqual(importsAs, tmpImportsAs)) {
			importsAs = tmpImportsAs;
			status.setUpdateIsNeeded();
		}

		List<QMLPragmaDescriptor> tmpPragmas = new ArrayList<QMLPragmaDescriptor>();
		collectPragmas(qml.getPragmas(), tmpPragmas);
		if (!Util.areEqual(pragmas, tmpPragmas)) {
			pragmas = tmpPragmas;
			status.setUpdateIsNeeded();
		}

		List<QMLAliasedAnonymousComponentDescriptor> tmpInnerComponents;
		// Without a root object, rootComment and the aliased components keep their previous
		// values.
		if (rootObj != null) {
			AliasResolverImpl aliasResolver = new AliasResolverImpl(qml, this.file);
			// find the object name and its position within AST
			ASTName name;
			if ((name = rootObj.getObjectID()) != null) {
				newSuperComponent = name.getID();
				superComponentNameOffset = name.getStartCharIndex();
				// The offset and coordinates are refreshed only when the root object has an ID;
				// otherwise they keep their old values.
				qml.getCoordinates(superComponentNameOffset, superComponentNameCoords);
			}

			String newComment = ASTUtils.getResolvedBlockCommentForElement(rootObj);
			if (!newComment.equals(rootComment)) {
				rootComment = newComment;
				status.setUpdateIsNeeded();
			}

			// iterate through the object and work out the changes
			String strName;
			ASTQMLFunction fce;
			for (ASTQMLMember m : rootObj.getMembers()) {
				// The member type codes must match the casts: function, property and signal
				// respectively.
				switch (m.getType()) {
					case ASTNodeTypes.QML_FUNCTION:
						fce = (ASTQMLFunction)m;
						// Members are keyed by name. A second function with the same name updates
						// and touches the same descriptor instead of adding another.
						if ((strName = Util.getFunctionName(fce)) != null) {
							QMLFunctionDescriptor fd = find(functions, strName);
							if (fd != null) {
								// if found, update & process the comment
								fd.update(fce, status);
							} else {
								// otherwise add it
								fd = new QMLFunctionDescriptor(file, fce, new DisplayDesc(Util.getFunctionName(fce), "", 
										ASTUtils.getResolvedBlockCommentForElement(fce)));
								functions.add(fd);
								status.setUpdateIsNeeded();
							}
							// mark the function as touched
							fd.touch();
						}
						break;

					case ASTNodeTypes.QML_DEFAULT_PROPERTY:
					case ASTNodeTypes.QML_PROPERTY:
						ASTQMLProperty prop = (ASTQMLProperty)m;
						if ((strName = Util.getPropertyName(prop)) != null) {
							QMLPropertyDescriptor pd = find(properties, strName);
							if (pd != null) {
								// if found, update & process the comment
								pd.update(prop, aliasResolver, status);
							} else {
								// otherwise add it
								pd = new QMLPropertyDescriptor(file, prop, new DisplayDesc(Util.getPropertyName(prop),
										"", ASTUtils.getResolvedBlockCommentForElement(prop)), aliasResolver);
								properties.add(pd);
								status.setUpdateIsNeeded();
							}
							// mark the property as touched
							pd.touch();
						}
						break;

					case ASTNodeTypes.QML_SIGNAL:
						ASTQMLSignal signal = (ASTQMLSignal)m;
						if ((strName = Util.getSignalName(signal)) != null) {
							QMLSignalDescriptor sd = find(signals, strName);
							if (sd != null) {
								// if found, update & process the comment
								sd.update(signal, status);
							} else {
								// otherwise add it
								sd = new QMLSignalDescriptor(file, signal, new DisplayDesc(Util.getSignalName(signal), "",
										ASTUtils.getResolvedBlockCommentForElement(signal)));
								signals.add(sd);
								status.setUpdateIsNeeded();
							}
							// mark the signal as touched
							sd.touch();
						}
						break;

					default:
						break;
				}
			}

			// Reads current QML object ID definitions and synchronizes the aliased anonymous component descriptors with the definitions.
			// If a new ID was defined, a new anonymous aliased component will be added to the collection.
			// If an existing ID was undefined (or changed), the corresponding aliased anonymous component will be removed.
			tmpInnerComponents = generateAliasedAnonymousComponents(aliasResolver, qml);
			if (!Util.areEqual(this.aliasedAnonymousComponents, tmpInnerComponents)) {
				status.setUpdateIsNeeded();
				this.aliasedAnonymousComponents = tmpInnerComponents;
			}
		}

		// Descriptors not passed to touch() in the member loop above are removed here. Any member
		// kind handled in that loop must be touched, or it is dropped.
		dropUntouched(properties, status);
		dropUntouched(signals, status);
		dropUntouched(functions, status);

		if (!Util.areEqual(superComponent, newSuperComponent)) {
			status.setUpdateIsNeeded();
			superComponent = newSuperComponent;
		}
	}

	/**
	 * {@inheritDoc}}
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof QMLFileDescriptor) {
			QMLFileDescriptor qfd = (QMLFileDescriptor) obj;
			// textHash and rootComment do not take part in equality.
			if (super.equals(obj)
					&& Util.areEqual(this.assetURI, qfd.assetURI)
					&& Util.areEqual(this.importsAs, qfd.importsAs)
					&& Util.areEqual(this.pragmas, qfd.pragmas)
					&& Util.areEqual(this.aliasedAnonymousComponents, qfd.aliasedAnonymousComponents)) {
				return true;
			}
		}

		return false;
	}

	// Extracts imports from importList. Adds the imports to corresponding "import as"
	// or simple "import" lists.
	// If importList==null, does nothing.
	private void collectImports(ReadIterable<ASTQMLImport> importList, List<QMLImportDescriptor> newImports,
			List<QMLImportAsDescriptor> newImportsAs) {
		if (importList == null) {
			return;
		}
		for (ASTQMLImport astImport : importList) {
			// Imports with an "as" qualifier go to importsAs; all others go to the plain import
			// list.
			if (astImport.getAs() == null) {
				newImports.add(new QMLImportDescriptor(file, astImport, null));
			} else {
				IDisplayDesc displayDesc = new DisplayDesc("", "JavaScript import " + astImport.getPathAsString(), "");
				newImportsAs.add(new QMLImportAsDescriptor(file, astImport, displayDesc));
			}
		}
	}

	// Extracts pragmas from pragmaList, creates pragma descriptors and collects them in a list
	// If pragmaList==null, does nothing.
	private void collectPragmas(ReadIterable<ASTQMLPragma> pragmaList, List<QMLPragmaDescriptor> newPragmas) {
		if (pragmaList == null) {
			return;
		}
		for (ASTQMLPragma astPragma : pragmaList) {
			if (astPragma.getPragmaId() != null) {
				newPragmas.add(new QMLPragmaDescriptor(file, astPragma, null));
			}
		}
	}

	// Checks given pragmas for Singleton pragma.
	private boolean isSingleton() {
		for (Iterator<QMLPragmaDescriptor> it = pragmas.iterator(); it.hasNext();) {
			QMLPragmaDescriptor pragma = it.next();
			// The match is exact and case-sensitive.
			if (pragma.getPragmaId().equals(PRAGMA_SINGLETON)) {
				return true;
			}
		}

		return false;
	}

	// Removes all descriptors that have not been touched.
	private static void dropUntouched(List<? extends QMLDescriptor> descriptors, IndexedFile.UpdateStatus status) {
		// Walking backwards keeps the not-yet-visited indices valid after remove(i).
		for (int i = descriptors.size() - 1; i >= 0; i--) {
			if (!descriptors.get(i).hasBeenTouched()) {
				status.setUpdateIsNeeded();
				descriptors.remove(i);
			}
		}
	}

	/**
	 * A file descriptor is "empty" if and only if the superComponent is not specified.
	 *
	 * @return true if the superComponent is null
	 */
	@Override
	public boolean isEmpty() {
		if (superComponent == null) {
			return true;
		}
		return false;
	}

	/**
	 * The file descriptor contains a component if its name is a valid identifier starting with upper-case letter.
	 * 
	 * @return true if the file descriptor can be transformed into a component info.
	 */
	public boolean isComponent() {
		if (qmlName != null) {
			int size = qmlName.length();
			// "Main" and "My_Button" qualify, but "main", "" and "My-Button" do not.
			if ((size > 0) && Character.isUpperCase(qmlName.charAt(0))) {
				for (int i = 1; i < size; i++) {
					if (!Character.isJavaIdentifierPart(qmlName.charAt(i))) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a component info from the qml descriptor.
	 * 
	 * @param uiaResolver - used as a parameter in the QMLComponentInfo constructor.
	 * @return the component info based on this descriptor, or null if there is no component id.
	 */
	public QMLComponentInfo createComponentInfo(UIAResolver uiaResolver) {
		// a component info needs a non-empty component id
		if (componentID == null || componentID.isEmpty()) {
			// An empty ID results from a file that is not set or whose asset URI could not be
			// resolved.
			QMLLogger.warning("Could not create QML component for file '" + file + "'. Maybe it is not an asset.");
			return null;
		}
		return new QMLComponentInfo(uiaResolver, file, componentID, assetURI, qmlName, superComponent, superComponentNameOffset,
				superComponentNameCoords, imports, properties, signals, functions, rootComment, isSingleton());
	}

	public void dump(StringBuilder sb, StringBuilder prefix) {
		sb.append(String.format("%s<cinfo id=\"%s\" assetURI=\"%s\" qmlName=\"%s\" super=\"%s\">\n",
				prefix, componentID, assetURI, qmlName, (superComponent != null) ? superComponent : ""));

		for (QMLPropertyDescriptor pInfo : properties) {
			sb.append(String.format("%s\t<property name=\"%s\" type=\"%s\"/>\n", prefix, pInfo.name, pInfo.getType()));
		}

		String sep;
		for (QMLSignalDescriptor sInfo : signals) {
			sb.append(String.format("%s\t<signal name=\"%s\" params=\"", prefix, sInfo.getName()));
			// Parameters are comma-joined without spaces, e.g. params="a,b".
			sep = "";
			for (String p : sInfo.parameterNames) {
				sb.append(sep);
				sep = ",";
				sb.append(p);
			}
			sb.append(String.format("\"/>\n"));
		}

		for (QMLFunctionDescriptor iInfo : functions) {
			sb.append(String.format("%s\t<function name=\"%s\" params=\"", prefix, iInfo.getName()));
			sep = "";
			for (String p : iInfo.getParameterNames()) {
				sb.append(sep);
				sep = ",";
				sb.append(p);
			}
			sb.append(String.format("\"/>\n"));
		}

		sb.append(prefix).append("</cinfo>\n");
	}

	/**
	 * Resolves object IDs within one AST and records which IDs were requested as aliased anonymous
	 * components.
	 */
	static final class AliasResolverImpl implements QMLPropertyDescriptor.AliasResolver {
		private final ASTQML qml;
		private List<String> aliasedObjectIDs = new ArrayList<String>();
		Map<String, ASTQMLObject> namedObjects;
		Set<String> idSet;
		IFile file;

		AliasResolverImpl(ASTQML qmlAST, IFile file) {
			this.qml = qmlAST;
			this.file = file;
		}

		List<String> getAliasedObjectsIDs() {
			return aliasedObjectIDs;
		}

		@Override
		public String getAliasedAnonymousComponentID(String ojectId) {
			String icId = QMLAliasedAnonymousComponentDescriptor.toAliasedComponentID(this.file, ojectId);
			// The ID is appended on every call, including repeats.
			aliasedObjectIDs.add(ojectId);
			return icId;
		}

		@Override
		public ASTQMLObject getQMLObjectByIdOrNull(final String id) {
			// The ID map is built once, on the first lookup. Later lookups do not see changes to
			// the AST.
			if (namedObjects == null) {
				namedObjects = new HashMap<String, ASTQMLObject>();
				idSet = new HashSet<String>();
				qml.accept(new ASTVisitor.Adapter() {
					public ASTVisitor.State visit(ASTQMLObject qmlObj) {
						String id = null;
						for (ASTQMLMember m : qmlObj.getMembers()) {
							switch (m.getType()) {
								case ASTNodeTypes.QML_DEFAULT_PROPERTY:
								case ASTNodeTypes.QML_DEFAULT_NAMED_VALUE:
								case ASTNodeTypes.QML_ON_NAMED_VALUE:
								case ASTNodeTypes.QML_PROPERTY:
									// Only these member kinds are descended into. Objects nested
									// under other members are never indexed.
									acceptElement(m);
									break;

								case ASTNodeTypes.QML_NAMED_VALUE:
									ASTQMLNamedValue nv = (ASTQMLNamedValue)m;
									ASTName nameElem = nv.getName();
									ASTExpression value;
									if (nameElem != null && "id".equals(nameElem.getID())
											&& ((value = nv.getValue()) != null)) {
										// If an object has several "id" members, the last one
										// wins.
										id = value.getAsString();
									}
									acceptElement(m);
									break;

								default:
									// other members are not visited
									break;
							}
						}
						if (id != null) {
							// explicitly keep null value for doubly defined IDs
							if (idSet.contains(id)) {
								namedObjects.remove(id);
							} else {
								namedObjects.put(id, qmlObj);
							}
							idSet.add(id);
						}
						// SKIP prevents a second generic descent; nested objects are reached only
						// through the acceptElement calls above.
						return ASTVisitor.State.SKIP;
					}
				});
			}

			return namedObjects.get(id);
		}
	}

}
