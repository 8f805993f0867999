package com.melviro.yespp.List.model;

public class AgentInfo {

	public String agentid;
	public String agentname;

	public String getAgentid() {
		return agentid;
	}

	public void setId(String agentid) {
		this.agentid = agentid;
	}

	public String getAgentname() {
		return agentname;
	}

	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}
}
