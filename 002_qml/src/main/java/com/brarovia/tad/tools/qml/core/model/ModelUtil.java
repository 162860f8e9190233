package com.brarovia.tad.tools.qml.core.model;

import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.parser.IQMLParserContext;
import com.brarovia.tad.tools.qml.parser.QMLParserUtil;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.util.List;

/**
 * Utility class to support loading/saving/manipulating model.
 */
public final class ModelUtil
{

    /**
     * @param errorList A list to collect the errors.
     * @param parserContext The parser context.
     * @return ASTQML The parsed AST for the QML belonging to the given parser context.
     */
    public static ASTQML parseQML( List<ASTParserError> errorList, IQMLParserContext parserContext )
    {
        // May return null. Parse errors are added to errorList, not thrown.
        ASTQML qml = QMLParserUtil.parse( errorList, parserContext );
        if ( qml != null )
        {
            try
            {
                // Only a non-null tree is checked. The check reports inconsistency by throwing
                // IllegalStateException.
                ASTUtils.integrityCheck( qml, false );
            }
            catch ( IllegalStateException ise )
            {
                // Internal builds or the integrity option turn the inconsistency into a thrown
                // error. Otherwise it is only logged.
                if ( QMLCoreOptions.OPTION_IS_INTERNAL_BUILD || QMLCoreOptions.OPTION_QML_INTEGRITY_CHECK_ENABLED )
                {
                    // promote it to an error
                    throw QMLLogger.error( ise );
                }
                else
                {
                    // The warning carries the message, the AST as XML and the full source text, so
                    // the log can grow with file size.
                    final StringBuilder sb = new StringBuilder();
                    sb.append( "Inconsistent QML detected: \n" ); //$NON-NLS-1$
                    sb.append( ise.getMessage() ).append( "\n" ); //$NON-NLS-1$
                    sb.append( "==== AST BEGIN ==== \n" ); //$NON-NLS-1$
                    sb.append( ASTUtils.toXML( qml ) );
                    sb.append( "==== AST END ==== \n" ); //$NON-NLS-1$
                    sb.append( "==== QML BEGIN ==== \n" ); //$NON-NLS-1$
                    sb.append( parserContext.getText() );
                    sb.append( "==== QML END ==== \n" ); //$NON-NLS-1$
                    QMLLogger.warning( sb.toString() );
                }
            }

        }
        // Returns the tree even when the integrity check failed in the non-strict mode, or null if
        // parsing produced none.
        return qml;
    }

}
