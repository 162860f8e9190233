/*
 * Keeps one editor file's text, parse tree, semantic model, model info, semantic analyses and
 * validation in step, and routes every locking request (read, write, update access) through the
 * transaction model. An update ends in updateTextSyntaxSemantic, which works in a fixed order. It
 * refreshes the text, re-parses, swaps the indexer snapshot, rebuilds model info, then the
 * semantic model and analyses, moves the selection to the caret and marks dirty flags. Most
 * getters assert read access and log a flag, which flag loggers and the listener model use to
 * learn what was read. The indexer snapshot is shared with a FileIndexer, and the change listener
 * sits only on the current snapshot.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.IInputFile;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.ISemanticAnalyzes;
import com.brarovia.tad.tools.qml.core.ISemanticAnnotation;
import com.brarovia.tad.tools.qml.core.internal.QMLCoreOptions;
import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.core.internal.editor.TextSnapshot;
import com.brarovia.tad.tools.qml.core.internal.indexer.FileIndexer;
import com.brarovia.tad.tools.qml.core.internal.indexer.IndexerSnapshot;
import com.brarovia.tad.tools.qml.core.internal.model.TransactionModel.UpdateLevel;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.IInternalSemanticAnalyzes;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.analyzer.SemanticAnalyzer;
import com.brarovia.tad.tools.qml.core.internal.model.semantic.write.UpdateModel;
import com.brarovia.tad.tools.qml.core.internal.model.util.ASTInSyncWithSemanticValidator;
import com.brarovia.tad.tools.qml.core.internal.model.util.AtomASTIdentityResolver;
import com.brarovia.tad.tools.qml.core.internal.model.util.AtomAtTextIndexResolver;
import com.brarovia.tad.tools.qml.core.internal.model.util.ModelInfoInSyncWithSemanticValidator;
import com.brarovia.tad.tools.qml.core.internal.util.Dumper;
import com.brarovia.tad.tools.qml.core.model.IAtom;
import com.brarovia.tad.tools.qml.core.model.IComponent;
import com.brarovia.tad.tools.qml.core.model.IFlag;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.SemanticModelUtils;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.parser.DocumentEdit;
import com.brarovia.tad.tools.qml.parser.IIdentity;
import com.brarovia.tad.tools.qml.parser.IIndentCallBack;
import com.brarovia.tad.tools.qml.parser.TextRange;
import com.brarovia.tad.tools.qml.parser.ast.ASTElement;
import com.brarovia.tad.tools.qml.parser.ast.ASTParserError;
import com.brarovia.tad.tools.qml.parser.ast.ASTQML;
import com.brarovia.tad.tools.qml.parser.ast.ASTUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;

public final class MasterModel implements IQMLModelContext {
	/**
	 * Flags are compared by identity. toString prefixes the context's identity hash so logs can
	 * tell models apart. anyFlag is marked dirty at the end of every updateTextSyntaxSemantic and
	 * is the flag logged by most read getters.
	 */
	private final IFlag anyFlag = new IFlag() {public String toString() { return MasterModel.this.toString() + ":any"; }};
	private final IFlag updateFlag = new IFlag() {public String toString() { return MasterModel.this.toString() + ":update"; }};
	private final IFlag modelInfoFlag = new IFlag() {public String toString() { return MasterModel.this.toString() + ":modelInfo"; }};
	
	/**
	 * Marked dirty only when an update replaces the snapshot object itself; getSnapshot logs it.
	 */
	private final IFlag indexerSnapshotFlag = new IFlag() {public String toString() { return MasterModel.this.toString() + ":indexerSnapshot";}};
	
	private final TransactionModel transactionModel = new TransactionModel(this);
	private final ListenerModel listenerModel = new ListenerModel();
	
	private final TextModel textModel = new TextModel(this);
	private final SyntaxModel syntaxModel = new SyntaxModel(this);
	
	/**
	 * Unlike the sibling sub-models, it is created in the constructor body, after controller has
	 * been assigned.
	 */
	private final SemanticModel semanticModel;
	private final ValidatorModel validatorModel = new ValidatorModel(this);

	/**
	 * Supplies the input file, text snapshots, the indexer, editor visibility and undoable
	 * operation execution.
	 */
	final IQMLModelContextController controller;
	/**
	 * Fetched again from the controller on every updateTextSyntaxSemantic and compared by
	 * reference; when null, no snapshot is held.
	 */
	private FileIndexer indexer;
	
	/**
	 * Stays null until an update finds a non-null snapshot; a later update without a snapshot
	 * keeps the previous value.
	 */
	private IModelInfo modelInfo = null;
	/**
	 * Also null after applyEditsInSyncWithTextModel until the next updateSemanticAnalyzes.
	 */
	private IInternalSemanticAnalyzes semanticAnalyzes;	    // can be null
	
	private IndexerSnapshot snapshot = null;					// can be null
	/**
	 * Attached only to the snapshot currently held, through setSnapshot.
	 */
	private final IndexerSnapshot.ChangeListener snapshotListener = new IndexerSnapshotChangeListener(this);			
	/**
	 * isInInit stays true during the constructor's first update, so the indexer is not told of a
	 * change for a model still being built.
	 */
	private volatile boolean isInInit = true, isDisposed = false;
	
	/**
	 * The forced update runs before the constructor returns, so a new context already holds parsed
	 * text and, if an indexer snapshot exists, model info.
	 */
	public MasterModel(IQMLModelContextController controller) {
		this.controller = controller;
		semanticModel = new SemanticModel(this);
	    
		// activate on init
		transactionModel.update(UpdateLevel.FORCED_UPDATE_FROM_TEXT, false);
		isInInit = false;
	}
	
    @Override
	public IModelInfo getModelInfo(){
		assertReadAccessAndLog(modelInfoFlag);
		return modelInfo;
	}
	
	public boolean isDisposed(){return isDisposed;}
	
    /**
     * Marks the model disposed first, then detaches the listeners. If an indexer exists, it also
     * unhooks the snapshot listener and unregisters this model from the indexer.
     */
    public void dispose(){
		isDisposed = true;
		listenerModel.dispose();
		if(indexer !=null){
			setSnapshot(null);
			indexer.modelRemoved(this);
		}
	}
	
    @Override
	public boolean isInReadAccess() {
    	return transactionModel.isInReadAccess();
    }
    
    @Override
	public void assertReadAccess() {
    	transactionModel.assertReadAccess();
    }
      
    @Override
	public void assertWriteAccess() {
    	transactionModel.assertWriteAccess();
    }
    
    public void assertUpdateAccess() {
    	transactionModel.assertUpdateAccess();
    }

    @Override
	public void readAccess(final Runnable runnable) {
    	// The Runnable is wrapped in a Callable returning null. The false flag is what separates
    	// this from readInSyncAccess, which passes true.
    	transactionModel.readAccess(false, new Callable<Void>() { public Void call() throws Exception {  runnable.run();  return null;  } } );
    }
    

    @Override
	public <V> V readAccess(Callable<V> callable) {
    	return transactionModel.readAccess(false, callable);
    }
      

    @Override
	public void readInSyncAccess(final Runnable runnable) {
    	transactionModel.readAccess(true, new Callable<Void>() { public Void call() throws Exception {  runnable.run();  return null;  } } );
    }

    @Override
	public <V> V readInSyncAccess(Callable<V> callable) {
    	return transactionModel.readAccess(true, callable);
    }
    
 
    
    public boolean shouldScheduleUpdate() {
		return transactionModel.shouldScheduleUpdate();
	}
    
    /**
     * Controller updates use REGULAR_UPDATE, while updateForce and the constructor use
     * FORCED_UPDATE_FROM_TEXT.
     */
    public void updateFromController() {
      	transactionModel.update(UpdateLevel.REGULAR_UPDATE, false);
    }
    
    @Override
	public void updateFromIndexer() {
    	// skip AST tree and text update
    	transactionModel.update(UpdateLevel.VALIDATION_UPDATE, false);
    }
    
    /**
     * Indexer-driven revalidation is skipped while the editor is hidden.
     */
    @Override
	public void updateFromIndexerIfEditorVisible() {
    	if(controller.isEditorVisible()) {
    		updateFromIndexer();
    	}
    }
    
    public void updateForce() {
    	transactionModel.update(UpdateLevel.FORCED_UPDATE_FROM_TEXT, false);
    }
    
    @Override
	public void writeAccess(final String undoDisplayName, final Runnable runnable) {
		// Same Runnable-to-Callable wrapping as readAccess; the undo name is handed to the
		// transaction model.
		transactionModel.writeAccess(undoDisplayName, new Callable<Void>() { public Void call() throws Exception {  runnable.run();  return null;  } } );
	}
	
    @Override
	public <V> V writeAccess(final String undoDisplayName, Callable<V> callable) {
		return transactionModel.writeAccess(undoDisplayName, callable);
	}

    @Override
	public void setListener(IModelListener listener, IFlag... flags) {
		listenerModel.setListener(listener, Arrays.asList(flags));
	}

    @Override
	public void setListener(IModelListener listener, Collection<IFlag> flags) {
		listenerModel.setListener(listener, flags);
	}

    @Override
	public void removeListener(IModelListener listener) {
		// A listener is removed by registering it with an empty flag collection.
		listenerModel.setListener(listener, Collections.<IFlag>emptyList());
	}

    
	void fireChanged(ModelChangeTracker tracker) {
		listenerModel.fireChanged(tracker);
	}
	

	ModelChangeTracker createTracker() {
		return new ModelChangeTracker(this);
	}
	
	@Override
	public Object startFlagLogger() { return transactionModel.startFlagLogger(); }
	@Override
	public boolean isFlagLoggerStarted() { return transactionModel.isFlagLoggerStarted(); }
	@Override
	public Set<IFlag> stopFlagLogger(Object flagLoggerIdentity) { return transactionModel.stopFlagLogger(flagLoggerIdentity); }
	

	@Override
	public void addDirty(IFlag flag) {
		transactionModel.addDirty(flag);
	}
	
	/**
	 * Used by the getters below to check the caller holds read access and to record which flag's
	 * data was read.
	 */
	void assertReadAccessAndLog(IFlag flag) {
		transactionModel.assertReadAccessAndLog(flag);
	}
	
	void markUpToAnyFlag() {
		addDirty(anyFlag);
	}
	
    @Override
	public IFlag getAnyFlag() {
		return anyFlag;
	}
	
    @Override
	public IFlag getUpdateFlag() {
		return updateFlag;
	}
    
    @Override
	public IFlag getTextFlag() {
		return textModel.getTextFlag();
	}

    @Override
	public IFlag getModelInfoFlag() {
		return modelInfoFlag;
	}

    @Override
	public IFlag getSemanticAnnotationListFlag() {
		return validatorModel.getAnnotationListFlag();
	}

    @Override
    public IInputFile getInputFile() {
    	return controller.getInputFile();
    }


	@Override
	public String getText() {
		return textModel.getText();
	}
	@Override
	public int getCaretPosition() {
		return textModel.getTextCaretOffset();
	}
    /**
     * Unlike getText, which returns the text model's copy, this first asks the controller to
     * advance to the actual text snapshot.
     */
    @Override
    public String getActualTextSnapshotText() {
		return controller.updateLastToActualTextSnapshot().getText();
    }
    
    
	/**
	 * Runs as one undoable controller operation: the edits are applied, a regular update runs with
	 * its second argument true, and the resulting text is returned. An ExecutionException is
	 * passed to QMLLogger.error, and the exception it returns is thrown.
	 */
	@Override
	public String applyEdits(String undoDisplayName, final List<DocumentEdit> edits)
	{
		try {
			return controller.executeOperation(undoDisplayName, new Callable<String>()  {
					@Override
					public String call() throws Exception {
						TextSnapshot lastTextSnapshot = controller.applyEdits(edits);
						transactionModel.update(UpdateLevel.REGULAR_UPDATE, true);
						return lastTextSnapshot.getText();
					} } 
			);
		}
		catch(ExecutionException e) {
			throw QMLLogger.error(e);
		}
	}
	
	

	@Override
	public List<ASTParserError> getParserErrorList() {
		// The parser, AST and semantic getters all log anyFlag rather than a narrower flag.
		assertReadAccessAndLog(anyFlag);
		return syntaxModel.getParserErrorList();
	}
	@Override
	public boolean hasAnyUnrecoverableError() {
		assertReadAccessAndLog(anyFlag);
		return syntaxModel.hasAnyError();
	}
	
    @Override
	public ASTQML getCompilationUnit() {
		assertReadAccessAndLog(anyFlag);
		return syntaxModel.getQML();
	}
    
    @Override
	public ASTElement getASTElementFor(IAtom atom) {
		assertReadAccessAndLog(anyFlag);
		// The atom is first mapped to its AST identity, then looked up like
		// getASTElementForIdentity.
		return syntaxModel.getASTElementForIdentity(AtomASTIdentityResolver.getASTIdentity(atom));
	}

    @Override
	public ASTElement getASTElementForIdentity(IIdentity id) {
		assertReadAccessAndLog(anyFlag);
		return syntaxModel.getASTElementForIdentity(id);
	}
	
	
    @Override
	public void formatTextRange(TextRange range) {
		syntaxModel.formatTextRange(range);
	}
    
    @Override
	public void indentTextRange(IIndentCallBack callbck, TextRange range) {
		syntaxModel.indentTextRange(callbck, range);
	}


    @Override
	public ISemanticAnalyzes getSemanticAnalyzes() {
		assertReadAccessAndLog(anyFlag);
		return semanticAnalyzes;
	}
	
    @Override
	public List<ISemanticAnnotation> getSemanticAnnotationList() {
		assertReadAccessAndLog(anyFlag);
		return validatorModel.getAnnotationList();
	}
	
    @Override
	public SemanticModel getModel() {
		return semanticModel;
	}


	
	//--------- internal ---------------
	// only for tests
	public ModelChangeTracker internalTestHookUpdateCheck() {
		final ModelChangeTracker tracker = createTracker();
		transactionModel.internalTestHookUpdateAccess(tracker, new Runnable() { public void run() {
			syntaxModel.updateFromText();
			boolean any = UpdateModel.updateFromAST(semanticModel, getCompilationUnit() );
			semanticModel.addDirty(any, anyFlag); 
		} } );
		return tracker;
	}
	


	/**
	 * Updates the text, syntax and semantic models from the given text snapshot.
	 * Returns true if the text or the model changed.
	 */
	boolean updateTextSyntaxSemantic(boolean forceTextUpdate, boolean forceASTUpdated, TextSnapshot newTextSnapshot) {
		if(QMLCoreOptions.OPTION_INDEXER_LOG_ENABLED) QMLLogger.note("Updating text syntax semantics for " + getInputFile().toString());
		//--------------------- save last values for post compare ----------------
		final int oldTextCaretOffset = textModel.getTextCaretOffset();
		final FileIndexer oldFileIndexer = indexer;
		
		boolean textChanged = textModel.update(newTextSnapshot, forceTextUpdate);
		
		boolean modelChanged = forceASTUpdated;
		final IndexerSnapshot oldSnapshot = snapshot;
		// Obtained again on every update, so a change of indexer shows up as a different reference
		// below.
		indexer = (FileIndexer) controller.createIndexer();		 

		// a different indexer invalidates the current snapshot
		if (oldFileIndexer != indexer) {
			setSnapshot(null);
		}
		if(textChanged) {
			syntaxModel.updateFromText();
			// Cleared before a new snapshot is requested, so the old snapshot loses its listener
			// even when the indexer is null.
			setSnapshot(null);
			
			if(indexer != null){
				setSnapshot(indexer.getSnapshot());
				// Only outside construction is the indexer told this model changed.
				if(!isInInit) {
					indexer.modelChanged(this);
				}
			}
			modelChanged = true;
		}
		// text unchanged: refresh only a missing or outdated snapshot
		else if (snapshot == null || !snapshot.isActual()) {
			setSnapshot(indexer != null ? indexer.getSnapshot() : null);
			modelChanged = true;
		}
		
		
		// The new model info is built from this AST's imports, so re-parsing must happen before
		// this point.
		final ASTQML qml = syntaxModel.getQML();  
		if(modelChanged) {
			// With no snapshot, modelInfo keeps its old value but modelInfoFlag is still marked
			// dirty.
			if(snapshot != null) {
				modelInfo = snapshot.getGlobalModelInfo().createModelInfo(snapshot,getInputFile().getWorkspaceFile(),qml.getImports());
			}
			addDirty(modelInfoFlag);
		}
		// The semantic model and analyses are rebuilt only once model info exists, so a file whose
		// indexer never yields a snapshot keeps an empty semantic model.
		if(modelInfo != null && (modelChanged || textChanged)) {
			UpdateModel.updateFromAST(semanticModel,qml);
			updateSementicAnalyzesAndValidation();
		}

		// For example, identical text with the caret moving from 10 to 14 still reselects the
		// component at 14; a text change reselects even if the caret stays put.
		int newCaretOffset = newTextSnapshot.getTextCaretOffset();
		if(textChanged || oldTextCaretOffset != newCaretOffset) {
			updateModelSelectionForIndex(newCaretOffset);
		}

		addDirty(updateFlag);	 
	
		// Reference comparison: swapping in a different snapshot object marks the flag, even if
		// its content is equal.
		if(oldSnapshot != snapshot) addDirty(indexerSnapshotFlag);
		
		markUpToAnyFlag();
		
		// Caret-only moves return false, although the selection may still have changed.
		return textChanged || modelChanged;
	}

	/**
	 * The listener is removed from the old snapshot before the field is replaced, so at most one
	 * snapshot reports to this model; null clears the snapshot.
	 */
	private void setSnapshot(IndexerSnapshot newSnapshot) {
		if(snapshot != null) snapshot.removeChangeListener(snapshotListener);
		snapshot = newSnapshot;
		if(snapshot != null) {
			snapshot.addChangeListener(snapshotListener);
		}
	}
	
	
	/**
	 * Checks the given snapshot against the current text snapshot; returns true if they are equal.
	 */
	public boolean equalsCurrentTextSnapshot(TextSnapshot newTextSnapshot) {
	    return textModel.equalsCurrentTextSnapshot(newTextSnapshot);
	}
	

	/**
	 * Analyses are rebuilt first, then validate runs.
	 */
	void updateSementicAnalyzesAndValidation() {
		updateSemanticAnalyzes();
		validatorModel.validate();
	}

	
	/**
	 * Selects the component at the given text index.
	 */
	private void updateModelSelectionForIndex(int index) {
		// The caret index is resolved to an atom and then to its component, which becomes the
		// selection under the "!text-caret!" key.
		IAtom atom = AtomAtTextIndexResolver.resolveAtomAtIndex(MasterModel.this, index);
		IComponent component = SemanticModelUtils.resolveComponentFor(atom);
		
		// change selection
		semanticModel.setSelectedComponents("!text-caret!", new IComponent[]{component});
	}
	
	/**
	 * Checks that text, AST, semantic model and model info are consistent with each other.
	 */
	void validateInSyncTextASTSemantic(){
		// Checks text against AST and AST against the identity map, then the semantic model
		// against the AST and against the model info.
		syntaxModel.validateTextInSyncWithAST();
		syntaxModel.validateASTInSyncWithIdentityMap();
		
		ASTInSyncWithSemanticValidator.validate(this);
		ModelInfoInSyncWithSemanticValidator.validate(this);
	}
	
	/**
	 * Applying edits drops the analyses, so getSemanticAnalyzes returns null until the next update
	 * rebuilds them.
	 */
	void applyEditsInSyncWithTextModel(List<DocumentEdit> edits){
		textModel.applyEdits(edits);
		disposeSemanticAnalyzes();
	}
	
	void postProcessAfterUpdateAccess(){
		semanticModel.postProcessAfterWriteAccess();
	}
	
	/**
	 * Once write access ends, the indexer, if any, is told this model changed.
	 */
	void postProcessAfterWriteAccess() {
		if(indexer!=null) { indexer.modelChanged(this); }
	} 
	
	
	/**
	 * The old analyses are invalidated before the reference is dropped, so holders of the old
	 * object can see it is no longer current.
	 */
	private void disposeSemanticAnalyzes() {
		if(semanticAnalyzes!=null) {
			semanticAnalyzes.invalidate();
			semanticAnalyzes = null;
		}
	}
	
	private void updateSemanticAnalyzes() {
		disposeSemanticAnalyzes();
		// getModelInfo asserts read access and logs modelInfoFlag, so this must run inside an
		// access the transaction model accepts as read access.
		IModelInfo mInfo = getModelInfo();
		if(mInfo!=null){
			IInputFile file = getInputFile();
			try {
				// The workspace file is passed only for resource-backed inputs, otherwise null.
				// Any exception is passed to QMLLogger.error, and the exception it returns is
				// thrown.
				semanticAnalyzes =  SemanticAnalyzer.analyze(mInfo,getCompilationUnit(), (file.isResource() ? file.getWorkspaceFile() : null));
			} catch (Exception e) {
				throw QMLLogger.error(e);
			}
		}
	}
	
	
	
	/**
	 * Builds a diagnostic report of the text snapshots, ASTs, dirty flags and semantic model.
	 */
	String createErrorReport(String headerMessage,TextSnapshot lastTextSnapshot, ModelChangeTracker trackerInstance) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("=================================\n");
			if(headerMessage!=null) sb.append(headerMessage);
			if(lastTextSnapshot!=null) {
			sb.append("--- Last Text Snapshot: " + lastTextSnapshot.getTextCaretOffset() + " ---\n");
			sb.append(lastTextSnapshot.getText());
				sb.append("\n--------\n");
			}
			
			TextSnapshot currentTextSnapshot = textModel.getTextSnapshot();
			if(currentTextSnapshot != null) {
				sb.append("--- Current Text Snapshot: " + currentTextSnapshot.getTextCaretOffset() + " ---\n");
				sb.append(currentTextSnapshot.getText());
			sb.append("\n--------\n");
			}
			sb.append("--- Last Text Snapshot - AST ---\n");
			// The last snapshot's text is parsed afresh, so the report can compare its tree with
			// the current AST; with no last snapshot, null text is passed.
			ASTQML lastQML = ASTUtils.dummyQMLParse(lastTextSnapshot!=null ? lastTextSnapshot.getText() : null);
			if(lastQML!=null) {
				String lastQMLDump = ASTUtils.toXML(lastQML);
				sb.append(lastQMLDump);
			}
			sb.append("\n--------\n");
			sb.append("--- Current Text - AST ---\n");
			ASTQML currentQML = syntaxModel.getQML();
			if(currentQML != null){
		    	String currentQMLDump = ASTUtils.toXML(currentQML);
				sb.append(currentQMLDump);
			}
			sb.append("\n--------\n");
			sb.append("--- Current Text - Tracker ---");
			if(trackerInstance!=null){
				Set<IFlag> dirtyFlags =trackerInstance.getDirtyFlagSet();
				for(IFlag flag:dirtyFlags){
					sb.append(flag).append("\n");
				}
			}
			sb.append("\n--------\n");
			
			// NOISE is the level used for the semantic model dump.
			Dumper.Level level = Dumper.Level.NOISE;
			sb.append("--- Current Text - Semantic - " + level.name() + " ---");
			String semanticDump = Dumper.toString(semanticModel, level);
			sb.append(semanticDump);
			sb.append("\n--------\n");
		} catch (Exception e) {
			
			return "\n--- unable to create complete report ---\n";
		}
		return sb.toString();
	}
	@Override
	public String toString() {
		// The same string prefixes every flag name of this context.
		return "[ModelContext:@" + TypeUtil.identityHexHashCode(this) +"]";
	}

	public IQMLModelContextController getController() {
		return controller;
	}

	@Override
	public IIndexerSnapshot getSnapshot() {
		assertReadAccessAndLog(indexerSnapshotFlag);
		return snapshot;
	}

	/**
	 * Annotations are looked up by workspace file in the snapshot's annotation map. Nothing is
	 * added without a snapshot or workspace file; onlyErrors skips only INFO annotations, so every
	 * other kind is kept.
	 */
	void appendIndexerAnnotations(ISemanticAnnotation.Collector collector, boolean onlyErrors) {
		IFile file = getInputFile().getWorkspaceFile();
		if(snapshot!=null && file!=null) {
			List<ISemanticAnnotation> annotations = (List) snapshot.getAnnotations().get(file);
			if(annotations!=null) {
				for(ISemanticAnnotation ann : annotations) {
					if( onlyErrors && ann.getKind() == ISemanticAnnotation.Kind.INFO) continue;
					collector.add(ann);
				}
			}
		}
	}
	
	//TEST HOOK, not visible in interface
	public void implTestHookAppendIndexerAnnotations(ISemanticAnnotation.Collector collector) { 
		appendIndexerAnnotations(collector, false);
	}
	public void implTestHookAppendIndexerAnnotations(ISemanticAnnotation.Collector collector, boolean onlyErrors) { 
		appendIndexerAnnotations(collector, onlyErrors);
	}


	/**
	 * Requests a forced update after AST changes, passing true as the second argument like
	 * applyEdits.
	 */
	@Override
	public void updateAfterASTChanges() {
		transactionModel.update(UpdateLevel.FORCED_UPDATE_AFTER_AST, true);
	}
	
}
