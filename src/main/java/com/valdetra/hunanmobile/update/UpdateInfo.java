/*
 * Plain holder for the version, description, download url and '#'-separated forbidden versions
 * read from the server's version file.
 */
package com.valdetra.hunanmobile.update;

/**
 * 服务器上的版本信息
 */
public class UpdateInfo {
	private String version;
	private String description;
	private String url;
	private String forbidVersion;// 禁用的版本，以#分隔

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The getter is spelled getDesciption, while its setter is setDescription.
	 */
	public String getDesciption() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getForbidVersion() {
		return forbidVersion;
	}

	public void setForbidVersion(String forbidVersion) {
		this.forbidVersion = forbidVersion;
	}
}
