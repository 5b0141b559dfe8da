/*
 * Pairs a code with its display name in a plain bean; it does not extend DataSupport, so it lacks
 * LitePal's save and query methods.
 */
package com.bradavia.jjh.entity;

public class BranchArea {
	/** 商圈编号 **/
	private String branchClsno;
	/** 商圈名称 **/
	private String branchClsname;
	
	public String getBranchClsno() {
		return branchClsno;
	}
	public void setBranchClsno(String branchClsno) {
		this.branchClsno = branchClsno;
	}
	public String getBranchClsname() {
		return branchClsname;
	}
	public void setBranchClsname(String branchClsname) {
		this.branchClsname = branchClsname;
	}
	
	
}
