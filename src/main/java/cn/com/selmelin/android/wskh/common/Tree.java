/*
 * Mutable holder for three lists of TreeNode, one each for provinces, cities and yyb entries. It
 * keeps no links between the levels, and the lists are stored and returned by reference.
 */
package cn.com.selmelin.android.wskh.common;

import java.util.List;

/**
 * 树形结构
 */
public class Tree {
	private List<TreeNode> provinceList; // 省
	private List<TreeNode> cityList; // 市
	private List<TreeNode> yybList; // 营业部
	

	public List<TreeNode> getProvinceList() {
		return provinceList;
	}
	public void setProvinceList(List<TreeNode> provinceList) {
		this.provinceList = provinceList;
	}
	public List<TreeNode> getCityList() {
		return cityList;
	}
	public void setCityList(List<TreeNode> cityList) {
		this.cityList = cityList;
	}
	public List<TreeNode> getYybList() {
		return yybList;
	}
	public void setYybList(List<TreeNode> yybList) {
		this.yybList = yybList;
	}

	/**
	 * The lists are kept exactly as passed, including null.
	 */
	public Tree(List<TreeNode> provinceList, List<TreeNode> cityList, List<TreeNode> yybList) {
		this.provinceList = provinceList;
		this.cityList = cityList;
		this.yybList = yybList;
	}
	/**
	 * Leaves all three lists null until the setters are called.
	 */
	public Tree(){}
	
	

}
