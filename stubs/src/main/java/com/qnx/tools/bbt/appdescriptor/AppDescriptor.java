/*
 * Stand-in for the SDK's model of the application descriptor, bar-descriptor.xml
 * (com.qnx.tools.bbt.appdescriptor.AppDescriptor): the parts read here, the package locales
 * (<packageLocale> elements) and the environment (<env> elements). Made by BBTProjectUtil.
 */
package com.qnx.tools.bbt.appdescriptor;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class AppDescriptor {

    private final EList<String> packageLocale = new BasicEList<>();

    private final EList<Variable> environment = new BasicEList<>();

    public EList<String> getPackageLocale() {
        return packageLocale;
    }

    public EList<Variable> getEnvironment() {
        return environment;
    }
}
