/*
 * Models one node of a directory tree: name, parent link, lazily created child list, tree level,
 * checked flag and size. Adding a child through addChild or addChildren points that child's parent
 * at this node, so building the tree top-down keeps parent links consistent.
 */
package com.tencent.qt.alg.fs;

import java.util.ArrayList;
import java.util.Collection;

//目录树节点
public final class Directory 
{
	private Directory parent = null; //父目录
	private Collection<Directory> children; //子目录集合
	private String name; //目录名
	/**
	 * Level and size stay at -1 until a setter runs; DirectroyContext sets only the root's level,
	 * to 1.
	 */
	private int level = -1; //目录树层级
	private boolean checked = false; //是否被勾选
	private long size = -1; //目录大小
	
	public Directory(String name, Directory parent)
	{
		this.name = name;
		this.parent = parent;
	}

	public String getName() 
	{
		return name;
	}

	public Directory getParent() 
	{
		return parent;
	}

	public Collection<Directory> getChildren() 
	{
		return children;
	}

	/**
	 * A leaf keeps children null, so getChildren returns null rather than an empty list. The child
	 * is not removed from any earlier parent's list, and adding the same node twice stores it
	 * twice.
	 */
	public void addChild(Directory child)
	{
		if (children == null)
		{
			children = new ArrayList<Directory>();
		}
		child.parent = this;
		children.add(child);
	}
	
	public void addChildren(Collection<Directory> children)
	{
		if (children == null || children.size() == 0)
			return;
		
		for(Directory dir: children)
		{
			addChild(dir);
		}
	}
	
	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
}
