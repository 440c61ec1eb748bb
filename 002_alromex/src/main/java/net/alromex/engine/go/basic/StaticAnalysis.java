/*
 * Empty interface with no methods or constants.
 */
package net.alromex.engine.go.basic;

public interface StaticAnalysis {
}
