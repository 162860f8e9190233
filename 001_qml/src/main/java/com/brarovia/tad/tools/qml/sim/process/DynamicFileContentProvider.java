/*
 * Serves the current text of project files to a preview process, given an asset URL and the file
 * URL that asset was resolved to. getContentForUrl picks the URL to use and hands it to
 * resolveFilePath. resolveFilePath maps the URL to a workspace IFile through the indexer
 * snapshot's UIAResolver, preferring the edited input file when that file is a candidate for the
 * asset. getLiveFileContent then reads the editor's live document, optionally preprocessed, as
 * UTF-8 bytes. An instance is tied to one model context and its project, and failures surface as
 * DynamicFileContentException.
 */
package com.brarovia.tad.tools.qml.sim.process;

import com.brarovia.tad.tools.qml.core.IQMLDocumentProvider;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.QMLCoreAPI;
import com.brarovia.tad.tools.qml.core.model.IIndexerSnapshot;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.uia.UIAResolver;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.sim.Activator;
import com.brarovia.tad.tools.qml.preview.rpc.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

public class DynamicFileContentProvider {

	/**
	 * Boolean.getBoolean is true only when the system property is set to "true", ignoring case.
	 * When it is true, the preprocessing dump is written to the plugin log.
	 */
	private static final boolean LOG_QML_PREVIEW_PREPROCESSING = Boolean
			.getBoolean("log.qml.preview.preprocessing");

	/**
	 * QML fragment passed to QMLCoreAPI.preprocess on every preprocessed read. Its label text
	 * holds the literal COMPONENT_NAME.
	 */
	private static final String MISSING_COMPONENT_TEXT = "leftPadding:3;rightPadding:3;topPadding:3;bottomPadding:3;"
			+ "layout:DockLayout{}"
			+ "Container{"
			+ "leftPadding:20;rightPadding:20;topPadding:10;bottomPadding:10;"
			+ "horizontalAlignment:HorizontalAlignment.Fill;verticalAlignment:VerticalAlignment.Fill;"
			+ "layout:DockLayout{}"
			+ "Label{"
			+ "horizontalAlignment:HorizontalAlignment.Center;"
			+ "verticalAlignment:VerticalAlignment.Center;" + "multiline:true;"
			+ "text:\"" + "COMPONENT_NAME" + "\";"
			+ "textStyle{color:Color.create(\"#9f0d0d\");"
			+ "fontSize:FontSize.XXSmall;" + "fontStyle:FontStyle.Italic}"
			+ "}" + "background:Color.create(\"#C0FFFFFF\");" + "}"
			+ "background:Color.create(\"#809f0d0d\");";

	/**
	 * A non-static inner class, so each instance needs an enclosing provider. Here instances are
	 * created only inside this provider's methods.
	 */
	public class DynamicFileContentException extends Exception {
		public DynamicFileContentException(Exception e) {
			super(e);
		}

		public DynamicFileContentException(String msg) {
			super(msg);
		}
	}

	public DynamicFileContentProvider(IQMLModelContext context) {
		qmlContext = context;
		// resolveFilePath looks up project-relative paths under this container.
		projectFolder = context.getInputFile().getProject();
	}

	public byte[] getContentForUrl(final String asset_url,
			final String uia_resolved_file_url) throws DynamicFileContentException {
		byte[] ret = null;
		try {
			String asset_url_string = asset_url;
			String uia_resolved_file_url_string = uia_resolved_file_url;
			// When there is no resolved URL, the asset URL becomes the file URL and the asset URL
			// is dropped. resolveFilePath then skips the input-file match and goes straight to the
			// path lookup.
			if (uia_resolved_file_url_string == null
					|| uia_resolved_file_url_string.isEmpty()) {
				uia_resolved_file_url_string = asset_url_string;
				asset_url_string = null;
			}
			// try to use the string as a URL
			URL url = new URL(uia_resolved_file_url_string);
			String uia_resolved_file_path = url.getPath();
			IFile file = resolveFilePath(asset_url_string,
					uia_resolved_file_path);
			Log.getLogger().fine(
					"loading dynamic content of UIA resolved file: "
							+ uia_resolved_file_path + " of url: "
							+ asset_url_string);
			ret = getLiveFileContent(file);
		} catch (Exception e) {
			// Only the message is carried over, including when the caught exception is already a
			// DynamicFileContentException.
			throw new DynamicFileContentException(e.getMessage());
		}
		return ret;
	}

	private UIAResolver getUIAResolver() throws CoreException,
			DynamicFileContentException {
		// The snapshot is read inside qmlContext.readAccess. A missing snapshot yields null, which
		// becomes an exception below.
		UIAResolver res = qmlContext
				.readAccess(new Callable<UIAResolver>() {
					public UIAResolver call() {
						IIndexerSnapshot indexerSnapshot = qmlContext
								.getSnapshot();
						if (indexerSnapshot == null)
							return null;
						return indexerSnapshot.getUIAResolver();
					}
				});
		if (res == null)
			throw new DynamicFileContentException("Cannot get UIA resolver.");
		return res;
	}

	private IFile resolveFilePath(final String asset_url_string,
			final String uia_resolved_asset_path_string)
			throws DynamicFileContentException, URISyntaxException,
			CoreException {
		IFile ret = null;
		final UIAResolver resolver = getUIAResolver();
		if (asset_url_string != null) {
			// The URL is split at the first "://" and rebuilt with the three-argument URI
			// constructor, which quotes illegal characters such as spaces. Without a separator,
			// the one-argument constructor throws URISyntaxException on such characters.
			String[] asset_url_parts = asset_url_string.split("://", 2);
			URI asset_uri;
			if (asset_url_parts.length > 1) {
				asset_uri = new URI(asset_url_parts[0], "//"
						+ asset_url_parts[1], null);
			} else {
				asset_uri = new URI(asset_url_parts[0]);
			}
			Path asset_path = new Path(asset_uri.getPath());
			String asset_file_name = asset_path.segment(asset_path
					.segmentCount() - 1);
			IFile input_file = qmlContext.getInputFile().getWorkspaceFile();
			IPath input_file_project_path = input_file
					.getProjectRelativePath();
			String input_file_name = input_file_project_path
					.segment(input_file_project_path.segmentCount() - 1);
			// Comparing file names first avoids asking the resolver for candidates when the asset
			// cannot be the edited file.
			if (input_file_name == null
					|| !input_file_name.equals(asset_file_name)) {
				// The asset and the file have different names; don't continue
				// checking further.
			} else {
				List<IAsset> possible_files_for_asset = resolver
						.getAssetsForURI(asset_uri);
				// The edited input file is chosen only when one of the resolver's candidates for
				// the asset URI sits at the same location. Otherwise ret stays null and the path
				// lookup below runs.
				for (IAsset f : possible_files_for_asset) {
					if (input_file.getLocation().equals(f.getLocation())) {
						ret = input_file;
						break;
					}
				}
			}
		}
		// The fallback turns the resolved path into a project-relative path and finds it in the
		// project. It fails separately for a non-asset path, a missing member and a member that is
		// not a file, such as a folder.
		if (ret == null) {
			IPath rel_path = resolver
					.getPathRelativeToProject(new Path(
							uia_resolved_asset_path_string));
			if (rel_path == null)
				throw new DynamicFileContentException("Not asset path: "
						+ uia_resolved_asset_path_string);

			IResource file_resource = projectFolder.findMember(rel_path);
			if (file_resource == null)
				throw new DynamicFileContentException("Cannot load file: "
						+ uia_resolved_asset_path_string);
			else if (!(file_resource instanceof IFile))
				throw new DynamicFileContentException("Not a file: "
						+ uia_resolved_asset_path_string);
			else
				ret = (IFile) file_resource;
		}
		return ret;
	}

	/**
	 * connect comes before any read and disconnect sits in finally, so each connect is paired even
	 * when reading throws. The elapsed time uses integer division, so 2,500,000 ns logs as 2ms.
	 */
	byte[] getLiveFileContent(IFile file) throws DynamicFileContentException {
		Log.getLogger().fine("getLiveFileContent() - file: " + file);

		long start = System.nanoTime();
		byte[] ret = null;

		IQMLDocumentProvider provider = QMLCoreAPI.getQMLDocumentProvider();
		try {
			provider.connect(file);

			String doc_content;
			if (QMLCoreAPI.isPreprocessPreviewEnabled()) {
				IQMLModelContext context = provider.getQMLModelContext(file);
				IPath editedQMLFilePath = qmlContext.getInputFile()
						.getAbsolutePath();
				// The selection hook is allowed only when this file is the one being edited,
				// meaning its raw location equals the input file's absolute path.
				boolean allowSelectionHook = TypeUtil.equals(
						editedQMLFilePath, file.getRawLocation());

				if (LOG_QML_PREVIEW_PREPROCESSING) {
					StringBuilder dump = new StringBuilder();
					dump.append("DUMP:\n");
					doc_content = QMLCoreAPI.preprocess(context, dump,
							MISSING_COMPONENT_TEXT, allowSelectionHook);
					Activator.log(1, dump.toString());
				} else {
					doc_content = QMLCoreAPI.preprocess(context, null,
							MISSING_COMPONENT_TEXT, allowSelectionHook);
				}

			} else {
				IDocument document = provider.getDocument(file);
				doc_content = document.get();
			}

			// Both branches produce a String, which is always encoded as UTF-8 bytes for the
			// caller.
			ret = doc_content.getBytes("UTF-8");
		} catch (Exception e) {
			throw new DynamicFileContentException(e.getMessage());
		} finally {
			provider.disconnect(file);

			long end = System.nanoTime();
			Log.getLogger().fine(
					String.format("getLiveFileContent() - tot. time: %dms",
							(end - start) / 1000000));

		}
		return ret;
	}

	/**
	 * Reads a whole disk file into an array sized by file.length(). It returns null for an empty
	 * file, a file longer than Integer.MAX_VALUE, a short read or an IOException.
	 */
	byte[] loadLocalFile(String file_path) {
		byte[] ret = null;
		try {
			File file = new File(file_path);
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			long file_length = file.length();
			if (file_length > Integer.MAX_VALUE) {
				Log.getLogger().warning(
						"File " + file_path + " too long: " + file_length);
			} else if (file_length > 0) {
				ret = new byte[(int) file_length];
				int offset = 0, num_read = 0;
				// read may return fewer bytes than asked, so the loop continues until the array is
				// full or read returns -1. For example, a 10-byte file read as 6 then 4 bytes ends
				// with offset 10.
				while (offset < ret.length
						&& (num_read = in.read(ret, offset, ret.length - offset)) > 0) {
					offset += num_read;
				}
				// This is reached when the stream ends before file.length() bytes have arrived,
				// for example if the file shrank after its length was taken.
				if (offset < ret.length) {
					Log.getLogger()
							.severe("ERROR Could not completely read file "
									+ file_path);
					ret = null;
				}
				in.close();
			} else {
				Log.getLogger().warning(
						"File " + file_path + " has invalid length: "
								+ file_length);
			}
		} catch (IOException e) {
			Log.getLogger().warning("ERROR Loading file: " + file_path);
			e.printStackTrace();
			ret = null;
		}
		return ret;

	}

	/**
	 * Both fields are set once in the constructor.
	 */
	private IContainer projectFolder;
	private IQMLModelContext qmlContext;

}
