package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IModel;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.parser.DocumentEdit;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.IIndentCallBack;
import com.brarovia.tad.tools.qml.parser.TextRange;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Access to one QML input file's text, AST, semantic model and change flags, guarded by a
 * read/write lock.
 */
public interface IQMLModelContext {
	
	/**
	 * Read or write lock is locked 
	 */
	boolean isInReadAccess();
	
	/**
	 * Asserts that read or write lock is locked
	 */
	void assertReadAccess();
	
	/**
	 * Asserts that write lock is locked
	 */
	void assertWriteAccess();
	
	/**
	 * Runs the callback while holding the read lock; the Callable form returns the callback's
	 * result.
	 */
	void readAccess(Runnable run);
	
	<V> V readAccess(Callable<V> call);
	
	void readInSyncAccess(Runnable run);
	
	<V> V readInSyncAccess(Callable<V> call);
	
	/**
	 * Runs the callback while holding the write lock; reason is a label for the change being made.
	 */
	void writeAccess(String reason, Runnable run);
	
	<V> V writeAccess(String reason, Callable<V> call);
	
	/**
	 * Subscribes the listener to changes of the given flags only.
	 */
	void setListener(IModelListener listener, IFlag... subscribedFlags);
	
	void setListener(IModelListener listener, Collection<IFlag> subscribedFlags);
	
	void removeListener(IModelListener listener);
	
	/**
	 * Marks the flag as changed so subscribed listeners and a running flag logger can see it.
	 */
	void addDirty(IFlag dirtyFlag);
	
	/**
	 * Starts tracking which flag is dirty in model
	 */
	Object startFlagLogger();
	
	/**
	 * The Object returned by startFlagLogger is the token that must be passed back to
	 * stopFlagLogger.
	 */
	boolean isFlagLoggerStarted();
	
	/**
	 * Ends tracking which flag is dirty in model
	 */
	Set<IFlag> stopFlagLogger(Object flagLogger);
	
	IFlag getUpdateFlag();
	
	IFlag getTextFlag();
	
	IFlag getModelInfoFlag();
	
	IFlag getSemanticAnnotationListFlag();
	
	IFlag getAnyFlag();
	
	IInputFile getInputFile();
	
	/**
	 * Return current text. This text can be different from text in actual snapshot.
	 */
	String getText();
	
	/**
	 * Current caretPosition
	 */
	int getCaretPosition();
	
	/**
	 * Text of the actual snapshot, which may lag behind getText() while edits are pending.
	 */
	String getActualTextSnapshotText();
	
	/**
	 * Apply edits to text and returns changed text.
	 */
	String applyEdits(String text, List<DocumentEdit> editInfo);
	
	List<ASTParserError> getParserErrorList();
	
	boolean hasAnyUnrecoverableError();
	
	ASTQML getCompilationUnit();
	
	ASTElement getASTElementFor(IAtom atom);
	
	ASTElement getASTElementForIdentity(IIdentity identity);
	
	/**
	 * Format given text range
	 */
	void formatTextRange(TextRange textRange);
	
	void indentTextRange(IIndentCallBack callBack, TextRange textRange);
	
	ISemanticAnalyzes getSemanticAnalyzes();
	
	List<ISemanticAnnotation> getSemanticAnnotationList();
	
	IModelInfo getModelInfo();
	
	
	IModel getModel();
	
	/**
	 * Drops data cached from the indexer and recreates it; unlike the next method, this is not
	 * limited to files open in an editor.
	 */
	void updateFromIndexer();
	
	/**
	 * Some QML data can be cached in model. To remove this cached data updateFromIndexer is called. This method recreates data only in file currently open in any editor.
	 */
	void updateFromIndexerIfEditorVisible();
	
	IIndexerSnapshot getSnapshot();
	
	/**
	 * Rebuilds model and synchronizes editors after changes in text 
	 */
	void updateAfterASTChanges();
}
