/*
 * Builds a tree whose root sits at level 1 and gets the children a subclass returns from
 * buildChildren. The public constructor runs initRoot, so buildChildren runs before subclass field
 * initializers; the protected constructor leaves root null until initRoot is called.
 */
package com.tencent.qt.alg.fs;

import java.util.Collection;

//目录树上下文 
public abstract class DirectroyContext
{	
	protected Directory root;
	
	public DirectroyContext(String rootName)
	{
		initRoot(rootName);
	}
	
	protected DirectroyContext()
	{
		
	}
	
	public void initRoot(String rootName)
	{
		root = new Directory(rootName, null);
		root.setLevel(1);
		
		Collection<Directory> children = buildChildren();
		if (children != null && children.size() > 0)
			root.addChildren(children);
	}
	
	public Directory getRoot()
	{
		return root;
	}
		
	//创建根目录的子目录
	protected abstract Collection<Directory> buildChildren();
}
