/*
 * Mutable tree node with a code, a name, a branch id and links up and down. The setters only store
 * values, so the caller must set parent and child links on both sides; yybID is 0 until set.
 */
package cn.com.selmelin.android.wskh.common;

import java.util.List;

/**
 * 树节点（省、市、营业部）
 */
public class TreeNode {
	private String code;
	private String name;
	private int yybID;
	private TreeNode parent;
	private List<TreeNode> childNodes;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getYybID() {
		return yybID;
	}

	public void setYybID(int yybID) {
		this.yybID = yybID;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public List<TreeNode> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(List<TreeNode> childNodes) {
		this.childNodes = childNodes;
	}
}
