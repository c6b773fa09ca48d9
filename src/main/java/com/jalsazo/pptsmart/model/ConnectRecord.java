/*
 * Plain data holder for one remembered PC connection: name, IP, last connect time as text,
 * availability, a type code and the files opened there, all reached through getters and setters.
 */
package com.jalsazo.pptsmart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 已连接的电脑 Model
 */
public class ConnectRecord {

	//连接成功的电脑名称
	private String PCName;
	
	//连接成功的电脑 IP 地址
	private String IP;
	
	//连接成功的时间
	private String LastTime;
	
	//此电脑是否可用
	private Boolean IsAvailable;
	
	//已打开的文件
	private List<FileOpenRecord> FileList = new ArrayList<FileOpenRecord>();
	
	/**
	 * Connection kind; ConnectRecordAdapter matches it against Global.CONNECT_TYPE_WIFI and draws
	 * every other value as Bluetooth.
	 */
	private int Type;

	//已打开的文件
	public List<FileOpenRecord> getFileList() {
		return FileList;
	}

	public void setFileList(List<FileOpenRecord> fileList) {
		FileList = fileList;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}
	
	public Boolean getIsAvailable() {
		return IsAvailable;
	}

	public void setIsAvailable(Boolean isAvailable) {
		this.IsAvailable = isAvailable;
	}

	public String getPCName() {
		return PCName;
	}

	public void setPCName(String pCName) {
		PCName = pCName;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getLastTime() {
		return LastTime;
	}

	public void setLastTime(String lastTime) {
		LastTime = lastTime;
	}
}
