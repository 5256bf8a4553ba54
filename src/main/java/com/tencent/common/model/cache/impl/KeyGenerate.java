/*
 * Deprecated class with only a no-argument constructor and no other members.
 */
package com.tencent.common.model.cache.impl;

@Deprecated
public class KeyGenerate {

	public KeyGenerate() {
	}

}
