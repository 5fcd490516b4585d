/*
 * Deletes a path and everything under it, depth first; failed deletes are ignored and a missing
 * path does nothing.
 */
package com.fenlevik.tar;

import java.io.File;

public class TransFiles{
	public static void deleteFolder(String parentPath){

		if(parentPath.endsWith("/")) parentPath = parentPath.substring(0, parentPath.lastIndexOf("/"));
		
		File file = new File(parentPath);
		
		try {
			// This first delete removes only a file or an empty folder; a non-empty folder is
			// emptied below and deleted last.
			file.delete();
		} catch (Exception e) {
		}
		
		String[] fnameList = file.list();
		try{
			if (fnameList != null && ( fnameList.length ) > 0){ // 디렉토리 하부에 파일이나 디렉토리가 존재
				int fCnt = fnameList.length;
				String childPath = "";
				
				for (int i = 0; i <fCnt; i++){
					childPath = parentPath+"/"+fnameList[i];
					File f = new File(childPath);

					if (!f.isDirectory()){
						f.delete();
						System.out.println("Delete File ->"+f);
					}else { // 파일이 아니고 디렉토리
						deleteFolder(childPath);
					}
				}
				File f = new File(parentPath);
				System.out.println("Delete Dir ->"+f);
				f.delete();
			
				
			}
		}catch(Exception ex){
			System.out.println("deleteFolder ERROR : "+ex);
		}
	}
}
