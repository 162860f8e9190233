/*
 * Stand-in for the SDK's project helper (com.qnx.tools.ide.bbt.core.BBTProjectUtil): reads the
 * project's bar-descriptor.xml into an AppDescriptor; null when the project has none or it cannot
 * be read.
 */
package com.qnx.tools.ide.bbt.core;

import com.qnx.tools.bbt.appdescriptor.AppDescriptor;
import com.qnx.tools.bbt.appdescriptor.Variable;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BBTProjectUtil {

    public static AppDescriptor getAppDescriptorModel(IProject project) {
        IFile file = project.getFile("bar-descriptor.xml");
        if (!file.exists()) {
            return null;
        }
        AppDescriptor descriptor = new AppDescriptor();
        try (InputStream in = file.getContents(true)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    Element element = (Element) node;
                    if ("packageLocale".equals(element.getTagName())) {
                        descriptor.getPackageLocale().add(element.getTextContent().trim());
                    } else if ("env".equals(element.getTagName())) {
                        descriptor.getEnvironment().add(new Variable(element.getAttribute("var"), element.getAttribute("value")));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return descriptor;
    }
}
