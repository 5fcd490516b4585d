/*
 * Wraps FtpSync sessions into whole-directory transfers that return a status string instead of
 * throwing. Each public method opens its own connection, logs in, transfers, then logs out and
 * disconnects, so calls share no FTP session. The only shared state is strFilename: the
 * five-argument upload records each name it sends, and the versioned download skips a remote file
 * with that name. FtpSync itself prints many errors or exits the process, so not every failure
 * reaches the catch blocks here.
 */
package com.fenlevik.ftp;

import java.io.File;

public class FTP_START {

	/**
	 * Set by the five-argument FTP_PUT_FILE to the name of each file it tries to send, even when
	 * that put fails, and read by the versioned FTP_GET_FILE.
	 */
	String strFilename = "";

	/**
	 * Downloads every name listed under sSource_dir into sTarget_dir and returns "NoFile" when the
	 * listing is null or empty. The boolean from each get is ignored, so the status reflects only
	 * the listing and thrown exceptions.
	 */
	public String FTP_GET_FILE(String strip, String strid, String strpw,  String sSource_dir, String sTarget_dir)
	{
		FtpSync ftp = null;
		String isSuccess = "Success";

		try {
			ftp = new FtpSync();
			ftp.connect(strip);

			ftp.login(strip, strid, strpw);
			
			String[] fi = ftp.list(sSource_dir);

			if (fi != null && fi.length > 0)
			{
				for(int i=0 ;i < fi.length ;i++) {
					// Paths are joined by plain concatenation, so sSource_dir and sTarget_dir must
					// end with a separator, e.g. "in/" + "a.txt" gives "in/a.txt".
					ftp.get(sSource_dir + fi[i], sTarget_dir, fi[i]);
					System.out.println(sSource_dir + fi[i] + " ->" + sTarget_dir + fi[i]);
				}
			}
			else
			{
				isSuccess = "NoFile";
				
			}
				
			ftp.logout(strip);
			ftp.disconnect(strip);

		} catch(Exception ex) {
			System.out.println(" FTP ERROR #1=["+ex+"]");
			isSuccess = "Fail";
		}
		return isSuccess;
	}

	/**
	 * Same download as the first overload, without per-file printing. A null or empty listing
	 * returns "Fail_NoFile" instead.
	 */
	public String FTP_GET_FILE(int strT, String strip, String strid, String strpw,  String sSource_dir, String sTarget_dir)
	{
		
		FtpSync ftp = null;
		String isSuccess = "Success";

		try {
			ftp = new FtpSync();
			ftp.connect(strip);

			ftp.login(strip, strid, strpw);

			String[] fi = ftp.list(sSource_dir);

			if (fi != null && fi.length > 0)
			{
				for(int i=0 ;i < fi.length ;i++) {
					ftp.get(sSource_dir + fi[i], sTarget_dir, fi[i]);
				}
			}
			else
			{
				isSuccess = "Fail_NoFile";
			}

			ftp.logout(strip);
			ftp.disconnect(strip);

		} catch(Exception ex) {
			System.out.println(" FTP ERROR #2=["+ex+"]");
			isSuccess = "Fail";
		}
		return isSuccess;
	}	
	
	
	/**
	 * Two upload passes run on one session. The first stops at its first failed put and returns
	 * "Fail" joined to the local path, e.g. "Fail" + "out/" + "a.txt" gives "Failout/a.txt". The
	 * second sends the files of sTempPath to sToPath, where a failed put sets "Fail" but the loop
	 * goes on.
	 */
	public String FTP_PUT_FILE(String strip, String strid, String strpw,  String sSource_dir, String sTarget_dir, String sToPath, String sTempPath)
	{
		FtpSync ftp = null;
		String isSuccess = "Success";

		try {
			ftp = new FtpSync();
			ftp.connect(strip);

			ftp.login(strip, strid, strpw);

			File[] fi = new File(sSource_dir).listFiles();

			if (fi != null && fi.length > 0){
				for(int i=0 ;i < fi.length ;i++) {
					// Subdirectories are passed over, since put can only read files.
					if (fi[i].isDirectory()) continue;
					if (!ftp.put(sSource_dir + fi[i].getName(), sTarget_dir + fi[i].getName()))
					{
						isSuccess = "Fail";
						ftp.logout(strip);
						ftp.disconnect(strip);
						return isSuccess + sSource_dir + fi[i].getName();
					}
				}
			}
			
			
			String[] deleteFile = ftp.list(sToPath);
			if (deleteFile != null && deleteFile.length > 0)
			{
				for(int i=0 ; i < deleteFile.length ; i++) 
				{
					String s = deleteFile[i];
				}
			}	
			// This pass lists sTempPath again from disk, so it runs after the first pass has
			// finished without an early return.
			fi = new File(sTempPath).listFiles();
			if (fi != null && fi.length > 0){
				for(int i=0 ;i < fi.length ;i++) {
					if (fi[i].isFile())
					{
						if (!ftp.put(sTempPath + fi[i].getName() , sToPath + fi[i].getName() ))
						{
							isSuccess = "Fail";
						}					
					}
				}
			}
			ftp.logout(strip);
			ftp.disconnect(strip);

		} catch(Exception ex) {
			System.out.println(" FTP ERROR #3=["+ex+"]");
			// Unlike the other methods, this status carries the exception text back to the caller.
			isSuccess = "Fail #2=["+ex+"]";
		}
		return isSuccess;
	}		
	
	/**
	 * Fetches only names containing sVersion. With no match the result stays "Success".
	 */
	public String FTP_GET_FILE(String strip, String strid, String strpw,  String sSource_dir, String sTarget_dir, String sVersion)
	{
		
		FtpSync ftp = null;
		String isSuccess = "Success";

		try {
			ftp = new FtpSync();
			ftp.connect(strip);

			ftp.login(strip, strid, strpw);

			String[] fi = ftp.list(sSource_dir);

			if (fi != null && fi.length > 0)
			{
				for(int i=0 ;i < fi.length ;i++) {
					String strfname = fi[i];
					
					System.out.println( strfname.indexOf(sVersion) + "    strFilename=" + strFilename + " /  strfname=" +strfname);
					// Only names containing sVersion are fetched. The file this instance last
					// uploaded is skipped.
					if (strfname.indexOf(sVersion) > -1 && !strfname.equals(strFilename)){
						System.out.println("Get File : " + sSource_dir +  strfname + " -> " + sTarget_dir + "  " + strfname);
						// Each matching file overwrites the status, so only the last one counts: a
						// failed get followed by a good one ends as "Success".
						if (ftp.get(sSource_dir +  strfname , sTarget_dir, strfname ))
						{
							System.out.println("Get OK ");
							isSuccess = "Success";
						}
						else
						{
							isSuccess = "Fail [FTP GET ERROR!! ] " + sSource_dir +  strfname ;
						}
					}
				}

			}

			ftp.logout(strip);
			ftp.disconnect(strip);

		} catch(Exception ex) {
			System.out.println(" FTP ERROR #4=["+ex+"]");
			isSuccess = "Fail";
		}
		return isSuccess;
	}	
	

	/**
	 * Uploads each file and deletes the local copy only after its put succeeds, so a failed file
	 * stays on disk. One failure leaves the result "Fail", since no later success resets it.
	 */
	public String FTP_PUT_FILE(String strip, String strid, String strpw,  String sSource_dir, String sTarget_dir)
	{
		FtpSync ftp = null;
		String isSuccess = "Success";


		try {
			ftp = new FtpSync();
			ftp.connect(strip);

			ftp.login(strip, strid, strpw);

			File[] fi = new File(sSource_dir).listFiles();

			if (fi != null && fi.length > 0){
				for(int i=0 ;i < fi.length ;i++) {
					// Subdirectories are passed over, since put can only read files.
					if (fi[i].isDirectory()) continue;
					strFilename = fi[i].getName();
					if (!ftp.put(sSource_dir + fi[i].getName(), sTarget_dir + fi[i].getName()))
					{
						isSuccess = "Fail";
					}
					else
					{
						System.out.println("##1   " + sSource_dir + fi[i].getName() + "   -> " + sTarget_dir + fi[i].getName());
						fi[i].delete();
					}
				}
			}
			ftp.logout(strip);
			ftp.disconnect(strip);

		} catch(Exception ex) {
			System.out.println(" FTP ERROR #5=["+ex+"]");
			isSuccess = "Fail";
		}
		return isSuccess;
	}	
	
	/**
	 * Remote pruning is left to FtpSync.deleteFiles, which keeps the five files whose number after
	 * the last underscore is highest. Errors are only printed.
	 */
	public void deleteFiles(String strip, String strid, String strpw,  String sToBackupPath)
	{
		FtpSync ftp = new FtpSync();

		try {
			ftp.connect(strip);

			ftp.login(strip, strid, strpw);
			ftp.deleteFiles(sToBackupPath);

			ftp.logout(strip);
			ftp.disconnect(strip);

		} catch(Exception ex) {
			System.out.println(" FTP ERROR #6=["+ex+"]");
		}
	}

	/**
	 * FtpSync.deleteFolder is static and removes a local directory tree, so sToBackupPath is a
	 * local path. The FTP session opened around it plays no part in the deletion.
	 */
	public void deleteFolder(String strip, String strid, String strpw,  String sToBackupPath)
	{
		FtpSync ftp = new FtpSync();

		try {
			ftp.connect(strip);

			ftp.login(strip, strid, strpw);
			FtpSync.deleteFolder(sToBackupPath);

			ftp.logout(strip);
			ftp.disconnect(strip);

		} catch(Exception ex) {
			System.out.println(" FTP ERROR #7=["+ex+"]");
		}
	}

}
