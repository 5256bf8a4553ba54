/*
 * Implements IModuleParser with an empty body.
 */
package com.tencent.chip.parser;

public class XmlModuleParser implements IModuleParser{
}
