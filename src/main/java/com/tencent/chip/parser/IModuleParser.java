/*
 * Declares the module parser interface, which has no members.
 */
package com.tencent.chip.parser;

public interface IModuleParser {
}
