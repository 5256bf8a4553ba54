/*
 * Declares a module node type with no fields or methods.
 */
package com.tencent.chip.parser;

public class ModuleNode {
}
