package com.jaldara.sdk.shell.dynamic;

import java.util.List;

public class DynamicConfig {

	private List<Integer> channels;
	private String updatepath;
	private int force;
	private String deviceid;

	public List<Integer> getChannels() {
		return channels;
	}

	public void setChannels(List<Integer> channels) {
		this.channels = channels;
	}

	public String getUpdatepath() {
		return updatepath;
	}

	public void setUpdatepath(String updatepath) {
		this.updatepath = updatepath;
	}

	public boolean isForce() {
		return force == 1;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
}
