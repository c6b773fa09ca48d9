/*
 * Plain data holder for one file opened on a connected PC: name, path, open and update times as
 * text, activation and preview flags, and a show-type code, all reached through getters and
 * setters.
 */
package com.jalsazo.pptsmart.model;

/**
 * 打开的文件名称 Model
 */
public class FileOpenRecord {

	//打开成功的文件名称
	private String FileName;
	
	//打开成功的文件路径
	private String FilePath;
	
	//打开成功的时间
	private String LastTime;
	
	//打开成功的文件的更新时间
	private String FileUpdateTime;
	
	//此文件是否已经激活状态。即表示文件已经在电脑端被打开状态
	private Boolean IsActivated;
	
	//是否已经预览文件
	private Boolean IsReady;
	
	//打开的类型
	private int ShowType;

	public String getFileUpdateTime() {
		return FileUpdateTime;
	}

	public void setFileUpdateTime(String fileUpdateTime) {
		this.FileUpdateTime = fileUpdateTime;
	}
	
	public Boolean getIsReady() {
		return IsReady;
	}

	public void setIsReady(Boolean isReady) {
		this.IsReady = isReady;
	}

	/**
	 * A Boolean object, null until setIsActivated runs; FileOpenRecordAdapter unboxes it to pick
	 * the icon, so records must have it set before they are displayed.
	 */
	public Boolean getIsActivated() {
		return IsActivated;
	}

	public void setIsActivated(Boolean isActivated) {
		this.IsActivated = isActivated;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		this.FilePath = filePath;
	}

	public String getLastTime() {
		return LastTime;
	}

	public void setLastTime(String lastTime) {
		this.LastTime = lastTime;
	}
	
	public int getShowType() {
		return ShowType;
	}

	public void setShowType(int showType) {
		this.ShowType = showType;
	}
}
