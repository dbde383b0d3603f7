/*
 * Lists the full paths of subfolders under a location inside the app's storage root, optionally
 * creating the location when it is missing, and reports whether external storage is mounted.
 */
package com.evvotix.yoyo.common.util.file;

import android.os.Environment;

import com.evvotix.yoyo.AppConfig2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdCardUtil { 
	/**
	 * sdcard YOYO根目录
	 */
	public static String rootDir = AppConfig2.getSdCardRoot();
	
	private static final String logTag = "SDCardUtil";
	
	/**
	 * 查询路径下所有的文件夹
	 * @param location 存储位置
	 * @return 存储空间下所有文件夹路径的list
	 * @throws Exception
	 */
	public static List<String> listSubDirectories(String location, boolean ensureDir) throws Exception {

		List<String> ret = new ArrayList<String>();
		// Null or empty locations, and any location not containing "yoyo", give an empty list.
		if (location != null && !location.equals("") && location.contains("yoyo")) {
			File file = new File(rootDir + location + File.separator);
			if(file.exists()){
				File[] files = file.listFiles();

				if (files != null) {
					for (File file1 : files) {
						if (file1.isDirectory())
							ret.add(file1.getPath());
					}
				}
			}else if (ensureDir){
				// A newly created location is empty, so the list returned here is empty too.
				ensureDirExists(rootDir + location);
			}
		}
		return ret;
	}
	
	/**
	 * 确保在SD卡中存在该文件夹，如不存在则创建
	 * @param absoluteDir 文件夹绝对路径
	 */
	static private final void ensureDirExists(String absoluteDir) {
		File dir = new File(absoluteDir);
		if (!dir.exists()) {
			// Creates missing parents first, from the top down, because mkdir creates only one
			// level.
			ensureDirExists(dir.getParent());
			dir.mkdir();
		}
	}
	 
	/**
	 * 是否安装SD卡
	 * @return 是否安装了SD卡
	 */
	static public final boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	 
}
