/*
 * Manages the app's cache folder tree on external storage and reads and writes string files there
 * or in the app's internal files directory. makeDir creates the root and its subfolders, and the
 * write paths depend on it because write creates only the file, not its parent folders. Failures
 * print a stack trace and fall back to empty or partial results instead of throwing. Free and
 * total storage sizes are reported in megabytes.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileUtils
{
	/**
	 * Root of the tree, and every path below is built from it when the class loads.
	 */
	public static String zhsh=  Environment.getExternalStorageDirectory()+"/zhsh";
	public static String zhsh_table_type = zhsh+"/type_table";
	public static String zhsh_main = zhsh+"/main";
	public static String zhsh_main_list=zhsh_main+"/main_list";
	public static String zhsh_near_list = zhsh_main+"/near_list";
	public static String zhsh_main_ad = zhsh_main+"/main_ad";
	public static String zhsh_city= zhsh+"/city";
	public static String zhsh_recent_explore = zhsh+"/main_explore";
	public static boolean hasSDCard = false;
	public  static void makeDir(){
	    

	    File dir;
	    	dir=new File(zhsh);
	        // Only the root uses mkdirs, which creates missing parents; the subfolders use mkdir,
	        // so zhsh_main must exist before main_ad, main_list and near_list, and the order below
	        // keeps that.
	        if(!dir.exists()){
	        	dir.mkdirs();
	        }
	    	
	        dir=new File(zhsh_table_type);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	        dir=new File(zhsh_main);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	        dir=new File(zhsh_city);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	        dir=new File(zhsh_main_ad);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	        dir=new File(zhsh_main_list);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	        dir=new File(zhsh_near_list);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	        dir=new File(zhsh_recent_explore);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	    }
	
	/**
	 * Overwrites the whole file with the text's bytes in the platform default charset; a null
	 * string writes nothing.
	 */
	public  static void write(String s,String file_name){
		if(s!=null){
			File file = new File(file_name);
			//文件不存在时需要先创建。
			if(!file.exists())
			{
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(file);
				fos.write(s.getBytes());
				fos.flush();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
						fos = null;
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

		}
	}
	//read
	public static String readFileSdcard(String fileName){
		 // Returns null when the file is missing, but empty text when reading fails before any
		 // byte arrives.
		 String res="";
		 File file=new File(fileName);
		 if(!file.exists())
		 {
			return null;
		 }
		 StringBuffer sb = new StringBuffer();
		 try{
		 FileInputStream fis=new FileInputStream(fileName);

		
		 int c;
		
		 // Each byte is stored as one char from 0 to 255; the ISO-8859-1 round trip below turns
		 // these chars back into the original bytes and decodes them with the default charset, so
		 // multibyte text comes out whole.
		 while( (c = fis.read()) != -1)
		 {
			 sb.append((char)c);
		 }
		 fis.close();
		 }catch(Exception e){
		 e.printStackTrace();
		 }
		 try
		 {
			res = new String(sb.toString().getBytes("ISO-8859-1"));
		 } catch (UnsupportedEncodingException e)
		 {
			 e.printStackTrace();
		 }
		 return res;
		 }

	
	
	public static void deleteFile(String fileName){
		final File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
	}
	

	public static boolean SDCardExist() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	// 获得SD卡剩余存储容量
	public static long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Available blocks times block size in bytes, divided twice by 1024 to give whole
		// megabytes; for example, 1,000,000 blocks of 4096 bytes gives 3906.
		return freeBlocks * blockSize / 1024 / 1024;
	}

	// 获得SD卡总容量
	public static long getSDAllSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long allBlocks = sf.getBlockCount();
		return allBlocks * blockSize / 1024 / 1024;
	}
	/**
	 * The file goes under getFilesDir, the same place openFileInput in readInnerFile reads from;
	 * getDir makes a separate private folder of that name.
	 */
	public static void write2InnerStorage(String name,String str,Context mCxt){
		try {  
            File folder = mCxt.getDir(name, Context.MODE_PRIVATE);  
            folder.mkdirs();  
            File file = new File(mCxt.getFilesDir(), name);  
            FileOutputStream fos = new FileOutputStream(file);  
            fos.write(str.getBytes());  
            fos.flush();  
            fos.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
	}
	/**
	 * Reads the whole file in 1 KB chunks and decodes it with the default charset; a missing file
	 * or any error yields empty text.
	 */
	public static String readInnerFile(String name,Context mCxt){
		String res="";
		try {
            FileInputStream fis = mCxt.openFileInput(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            byte[] buffer = new byte[1024];  
            int len = -1;  
            while ((len = fis.read(buffer)) != -1) {  
                baos.write(buffer, 0, len);  
            }  
           res = new String(baos.toByteArray());  
        } catch (Exception e) {  
            e.printStackTrace();  
            res = "";  
        }  
		return res;
	}
}
