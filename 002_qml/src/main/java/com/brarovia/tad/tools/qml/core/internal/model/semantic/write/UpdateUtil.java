/*
 * Static helpers that read names from AST nodes. The update code uses them to identify an object's
 * type, to tell property-grouping objects from ordinary child objects, and to read a possibly
 * absent name.
 */
package com.brarovia.tad.tools.qml.core.internal.model.semantic.write;

import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTName;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLNamedValue;
import com.brarovia.tad.tools.qml.parser.ast.ASTQMLObject;

/**
 * Small AST helpers shared by the update and write code.
 */
public class UpdateUtil {

    /**
     * The (possibly dotted) identifier of the name, or null for a null name.
     */
    public static String getID(ASTName name) {
        return (name != null) ? name.getID() : null;
    }

    /**
     * The type name the object is written with, e.g. "Rectangle" or "MyLib.MyComponent", or null.
     */
    public static String resolveASTQMLObjectSimpleID(ASTQMLObject astObject) {
        // The object must not be null; only a missing type name gives null.
        return getID(astObject.getObjectID());
    }

    /**
     * True for an object that groups properties, e.g. "font { bold: true }": an unnamed member
     * whose type name starts lower case (type names start upper case).
     */
    public static boolean isCandidateForASTObjectOfGroupProperty(ASTQMLObject astObject) {
        final String id = resolveASTQMLObjectSimpleID(astObject);
        // Null, empty or not lower-case first letter means it is not a group. Example: "font"
        // qualifies and "Text" does not.
        if (id == null || id.isEmpty() || !Character.isLowerCase(id.charAt(0))) {
            return false;
        }
        // The object must also be the value of an unnamed member; the same "font {...}" under a
        // named member is not a group candidate.
        final ASTElement parent = astObject.getParent();
        return (parent instanceof ASTQMLNamedValue) && ((ASTQMLNamedValue) parent).isDefault();
    }
}
