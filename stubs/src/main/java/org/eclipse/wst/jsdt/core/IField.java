// Stand-in for JSDT's org.eclipse.wst.jsdt.core.IField, as the QML indexer uses it.
package org.eclipse.wst.jsdt.core;

/**
 * A variable declared in a script.
 */
public interface IField extends IMember {
}
