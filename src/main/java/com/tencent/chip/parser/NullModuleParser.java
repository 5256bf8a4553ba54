/*
 * Implements IModuleParser with an empty body.
 */
package com.tencent.chip.parser;

public class NullModuleParser implements IModuleParser{
}
