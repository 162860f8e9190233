/*
 * Command-line entry point: each argument is registered as an import path, the static model is
 * built, and the elapsed time is printed, with any exception's stack trace printed instead.
 */
package com.brarovia.tad.tools.qml.core.internal.qtindexer;

import com.brarovia.tad.tools.qml.core.internal.qtindexer.model.QtModelBuilder;

public class QtIndexerTest {

	public static void main(String[] args) {
		try{
			long time = System.currentTimeMillis();
			QtModelBuilder builder = new QtModelBuilder();
			for (String arg : args) {
				builder.addImportPath(VFile.create(arg));
			}
			builder.createStaticModelInfo(null);
			time = System.currentTimeMillis() - time;
			// Integer division truncates, so 1999 ms prints "Done in 1[s]".
			System.out.println("Done in "+(time/1000L)+"[s]");//$NON-NLS-1$ //$NON-NLS-2$
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
