package com.alvotia.julp.bean;

/**
 * An entry of the other-functions popup: icon and name.
 */
public class ElseFunctionEntity {

	private int functionLogo;
	private String functionName;

	public int getFunctionLogo() {
		return functionLogo;
	}

	public void setFunctionLogo(int functionLogo) {
		this.functionLogo = functionLogo;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}
