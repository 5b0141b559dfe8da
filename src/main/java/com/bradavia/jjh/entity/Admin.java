package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

/**
 * The logged-in user, read by Gson from the login reply (data[0].admin) and kept as the only row
 * of its table. username, token and branchNo go with every request.
 */
public class Admin extends DataSupport {
	private String username;
	private String token;
	private String branchNo;
	private String branchName;
	private String name;

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}

	public String getBranchNo() {
		return branchNo;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getName() {
		return name;
	}
}
