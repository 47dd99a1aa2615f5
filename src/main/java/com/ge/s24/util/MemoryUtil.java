/*
 * Reports the free space in bytes on the data, external storage and system partitions by querying
 * StatFs for a directory on each.
 */
package com.ge.s24.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryUtil {

	public static long getFreeInternalMemory(){
		return getFreeMemory(Environment.getDataDirectory());
	}
	
	public static long getFreeExternalMemory(){
		return getFreeMemory(Environment.getExternalStorageDirectory());
	}
	
	public static long getFreeSystemMemory(){
		return getFreeMemory(Environment.getRootDirectory());
	}
	
	public static long getFreeMemory(File path){
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		// For example 4096-byte blocks with 1000 available give 4,096,000 bytes.
		long free = blockSize * availableBlocks;
		return free;
	}
}
