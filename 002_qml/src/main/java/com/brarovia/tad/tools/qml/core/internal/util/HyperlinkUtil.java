package com.brarovia.tad.tools.qml.core.internal.util;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.QMLSemantics;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticInfo;
import com.brarovia.tad.tools.qml.core.model.ITypeInfoRepository;
import com.brarovia.tad.tools.qml.parser.ast.ASTAssignment;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLProperty;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLPropertyType;
import com.brarovia.tad.tools.qml.parser.ast.ASTSimpleName;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

public class HyperlinkUtil {
	
	/** Scheme for mapping to HTTP URL */
	public static final String HTTP_SCHEME = "http";

	/** Scheme for mapping to HTTPS URL */
	public static final String HTTPS_SCHEME = "https";

	/** Scheme for mapping to FTP URL */
	public static final String FTP_SCHEME = "ftp";

	/** Scheme for mapping to Qt Resource  */
	public static final String QRC_SCHEME = "qrc";
	
	/** Scheme for mapping to PIN Resource */
	public static final String PIN_SCHEME = "pin";
	
	/** Scheme for mapping to BBMC Resource */
	public static final String BBMC_SCHEME = "bbmc";

	/** Scheme for mapping to local file */
	public static final String LOCAL_SCHEME = "local";
	
	/** Scheme for mapping to file */
	public static final String FILE_SCHEME = "file";
	
	/** Scheme for mapping to list */
	public static final String LIST_SCHEME = "list";

	public static final String FSLASH = "/";

	public static final String FILE_URI_TEXT_PREFIX =  FILE_SCHEME + "://" ;

	public static final String HTTP_URI_TEXT_PREFIX  =  HTTP_SCHEME + "://" ;

	public static final String HTTPS_URI_TEXT_PREFIX = HTTPS_SCHEME + "://" ;

	public static final String FTP_URI_TEXT_PREFIX  = FTP_SCHEME + "://" ;

	public static final String QRC_URI_TEXT_PREFIX = QRC_SCHEME + "://" ;
	
	public static final String LIST_URI_TEXT_PREFIX = LIST_SCHEME + "://" ;	
	
	// check validity of file
	public static boolean isFileExist(URI uri) {
		IFile[] resources = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri);
		// Only the first workspace file mapped to the location is checked, and no match gives
		// false.
		if (resources.length > 0 && resources[0].exists()) {
			return true;
		}
		return false;
	} 
	
	/**
	 *  check url links are assign to property of url type or string value is compatibale with url scheme uri.
	 */
	public static boolean isURLLink(final IQMLModelContext mctx, final ASTElement element, final String text) {
		// A null element is never a link.
		if (element != null) {
			final QMLSemantics semanticAnalyzes = (QMLSemantics) mctx.getSemanticAnalyzes();
			if (element instanceof ASTQMLProperty) {
				final ASTQMLProperty prop = (ASTQMLProperty) element;
				final ASTName typeName = ASTQMLPropertyType.getTypeName(prop.getPropertyType());
				// A property declared with type "url" counts as a link without any semantic
				// lookup.
				if (typeName != null && "url".equals(typeName.getID())) {
					return true;
				}
			} else if (element instanceof ASTQMLNamedValue) {
				final ASTQMLNamedValue namedValue = (ASTQMLNamedValue) element;
				final ASTName name = namedValue.getName();
				// For a named value, the type comes from semantic analysis of its name, and the
				// last part of a qualified name decides.
				final QMLSemantics.Annotation an = semanticAnalyzes.getNameSemantics(name);				
				if (an != null) {
					final SemanticInfo info = an.getLastPart();
					if (info != null) {
						if (ITypeInfoRepository.QML_URL.isEquivalentTo(info.getValueType())) {
							return true;
						}
					}
				}
			} else if (!"".equals(text) && (Object) element instanceof ASTAssignment) {
				final ASTAssignment assign = (ASTAssignment) (Object) element;
				// Compound operators such as "+=" never count as URL links.
				if(!assign.getOperator().equals("="))
					return false;
				// TODO only basic form of qualified name tested.
				if (!(assign.getLeftHandSide() instanceof ASTName)) {
					return false;
				}
				final ASTName name = (ASTName) assign.getLeftHandSide();
				final QMLSemantics.Annotation an = semanticAnalyzes.getNameSemantics(name);
				if (an != null) {
					final SemanticInfo info = an.getLastPart();
					if (info != null) {
						if (ITypeInfoRepository.QML_URL.isEquivalentTo(info.getValueType())) {
							return true;
						}
					}
				}

			}			
		}
		return false;

	}

	/**
	 *  Factory method to create URI from given string.
	 *  Strings that are not valid URIs are taken as a path.
	 * @param uri
	 * @return URI 
	 * @throws URISyntaxException
	 */
	public static URI getURI(String uri) throws URISyntaxException {
		URI iuri = null;
		try {
			iuri = new URI(uri);
		} catch(URISyntaxException e) {
			// Input that fails URI parsing is kept as a path only. This constructor quotes illegal
			// characters, so "a b.png" becomes a scheme-less URI whose text form is "a%20b.png".
			// The constructor can still throw.
			iuri = new URI(null, null, uri, null);
		}
		return iuri;

	}

	/**
	 * Return true if scheme is missing or is one of the known schemes.
	 * @param scheme
	 * @return boolean 
	 */
	public static boolean isKnownScheme(final String scheme) {
		// A missing scheme counts as known. Matching is case-sensitive, so "HTTP" is not known.
		if (scheme != null) {
			if (HTTP_SCHEME.equals(scheme)) {
				return true;
			} else if (HTTPS_SCHEME.equals(scheme)) {
				return true;
			} else if (FILE_SCHEME.equals(scheme)) {
				return true;
			} else if (FTP_SCHEME.equals(scheme)) {
				return true;
			} else if (QRC_SCHEME.equals(scheme)) {
				return true;
			} else if (LOCAL_SCHEME.equals(scheme)) {
				return true;
			} else if (PIN_SCHEME.equals(scheme)) {
				return true;
			} else if (BBMC_SCHEME.equals(scheme)) {
				return true;
			}
		}else{
			return true;
		}
		return false;

	}
	
	public static boolean isRegisteredFileTypes(Collection<String> extensions, final String filename) {
		// ".gif" is always accepted. Extensions are given without the dot and matched
		// case-sensitively against the end of the name.
		if (filename.endsWith(".gif")) {
			return true;
		}
		for (final String extension : extensions) {
			if (filename.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}	
	public static boolean isNamedPropertyOrValue(ASTSimpleName simpleName, String name){
		if(((ASTSimpleName)simpleName).getID().equals(name)){
			return true;
		}else{
			// Otherwise the name matches when it is the name of the enclosing named value.
			ASTQMLNamedValue namedValue = ASTElement.getParentNamedValueObject(simpleName);
			if(namedValue != null){
				if(namedValue.getName().getID().equals(name)){
					return true;
				}
			}
		}
		return false;
	}

}
