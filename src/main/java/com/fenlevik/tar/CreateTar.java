/*
 * Swaps a folder on an FTP server for a new or a backed-up version, using a local work folder
 * under sTempPath that holds loose files in ProcDir and archives in ProcTar. changeVer runs the
 * steps through FTP_START calls and string status codes, and a step goes on only when the previous
 * one returned exactly "Success". Tar_Create packs ProcDir into a timestamped tar through DoTar,
 * and getInputStream with readTar unpack archives back into ProcDir. Once the try block in
 * changeVer is entered, the work folder is always removed by TransFiles.deleteFolder before it
 * returns, so callers must not keep files there.
 */
package com.fenlevik.tar;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.fenlevik.ftp.FTP_START;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

public class CreateTar{	
	
	public String changeVer(String sType,
							String sRecVer,
							String sTarName,
							String sTempPath, 
							String sToPath, 
							String sToBackupPath, 
							String sFtpIp, 
							String sFtpId, 
							String sFtpPw) {
		
		String sMsg = "";
		FTP_START ftp = new FTP_START();
		String sReturn = "Success";
		
		// sTempPath is taken to end with a slash, since "ProcDir/" and "ProcTar/" are appended to
		// it directly; cutting at the last slash gives the folder itself, e.g. "/tmp/work/" gives
		// "/tmp/work". A path with no slash makes substring(0,-1) throw here, before the try.
		File tempFile = new File(sTempPath.substring(0,sTempPath.lastIndexOf("/")));
		
		if(!tempFile.exists()){
			tempFile.mkdirs();
			System.out.println(tempFile+"Create "+tempFile.exists());
		}
		
		
		try {
			if(sType!=null && sType.equals("NEW")){
				sMsg = "NEW Start";
				// NEW: FTP_GET_FILE is called with sToPath and ProcDir; on "Success" ProcDir is
				// packed into one tar in ProcTar, and FTP_PUT_FILE is then called with ProcTar,
				// the backup path, sToPath and sTempPath. "NoFile" skips the tar but still makes
				// that call; any other result gives "Fail_First".
				sReturn = ftp.FTP_GET_FILE(sFtpIp, sFtpId, sFtpPw, sToPath, sTempPath+"ProcDir/");
				sMsg = "FTP_GET_FILE End";
				if(sReturn.equals("Success")){
					sReturn = Tar_Create(sTempPath+"ProcDir/", sTempPath+"ProcTar/", sTarName);
					sMsg = "Tar_Create End";
					if(sReturn.equals("Success")){
						sReturn=ftp.FTP_PUT_FILE(sFtpIp, sFtpId, sFtpPw, sTempPath+"ProcTar/", sToBackupPath, sToPath, sTempPath);
						sMsg = "FTP_PUT_FILE End";
					}
				}else if (sReturn.equals("NoFile")){
					sReturn=ftp.FTP_PUT_FILE(sFtpIp, sFtpId, sFtpPw, sTempPath+"ProcTar/", sToBackupPath, sToPath, sTempPath);
					sMsg = "NoFile FTP_PUT_FILE End";
				}else{
					sReturn ="Fail_First";
				}
				
				// The backup cleanup runs whatever the earlier steps returned, and the work folder
				// is removed before returning; the finally block then runs deleteFolder again on a
				// path that is gone, which does nothing.
				ftp.deleteFiles(sFtpIp, sFtpId, sFtpPw, sToBackupPath);
				sMsg = "deleteFiles End";
				try{
					sMsg = "TransFiles.deleteFolder Start";
					TransFiles.deleteFolder(sTempPath);
					sMsg = "TransFiles.deleteFolder End";
				}catch(Exception e){
					System.out.println("TransFiles.deleteFolder  ERROR  : "+e+" TempPath:"+sTempPath);
				}
				return sReturn;
				
			}else if(sType!=null && sType.equals("RESTORE")){
				System.out.println("type : "+sType+"   sRecVer : "+sRecVer);
				// RESTORE: each nested step runs only on "Success", and the numbered codes tell
				// where the chain stopped: #1 the first FTP_GET_FILE, #2 the tar, #3 the upload of
				// ProcTar to sToBackupPath, #4 the FTP_GET_FILE for version sRecVer from the
				// backup path into ProcTar.
				sReturn = ftp.FTP_GET_FILE(sFtpIp, sFtpId, sFtpPw, sToPath, sTempPath+"ProcDir/");
				if(sReturn.equals("Success")){
					sReturn = Tar_Create(sTempPath+"ProcDir/", sTempPath+"ProcTar/", sTarName);
					System.out.println("Tar_Create End");
					if(sReturn.equals("Success")){
						sReturn=ftp.FTP_PUT_FILE(sFtpIp, sFtpId, sFtpPw, sTempPath+"ProcTar/", sToBackupPath);
						System.out.println("FTP_PUT_FILE End  ");
						if(sReturn.equals("Success")){
							sReturn=ftp.FTP_GET_FILE(sFtpIp, sFtpId, sFtpPw, sToBackupPath, sTempPath+"ProcTar/", sRecVer);
							System.out.println("FTP_GET_FILE End");
							if(sReturn.equals("Success")){
								//압축풀기Method Call
								File[] f = new File(sTempPath+"ProcTar").listFiles();
								System.out.println("TAR 풀기 Start  f.length="+(f==null ? 0 : f.length));
								if(f!=null){
									for(int i=0;i<f.length;i++){
										File file=f[i];
										try{
											readTar(getInputStream(file.toString()),sTempPath+"ProcDir");
											file.delete();
										}catch(Exception e){
											System.out.println("ERROR  :  "+e);
											sReturn = "Fail";
										}
									}
								}
								
								// A failed unpack stays the result, whatever the uploads give.
								String sUnTar = sReturn;
								f=new File(sTempPath+"ProcDir/").listFiles();
								if(f!=null){
									// The upload call repeats once per entry listed in ProcDir,
									// each time with the whole folder, and sReturn keeps the last
									// result; an empty or missing ProcDir leaves sReturn
									// unchanged.
									for(int i=0;i<f.length;i++){
										sReturn = ftp.FTP_PUT_FILE(sFtpIp, sFtpId, sFtpPw, sTempPath+"ProcDir/", sToPath);
									}
								}
								if(sUnTar.equals("Fail")) sReturn = sUnTar;
								
								System.out.println("FTP_PUT_FILE#2. End");
							}else{
								sReturn = "Fail #4";
							}
						}else{
							sReturn = "Fail #3";
						}
					}else{
						sReturn = "Fail #2";
					}
				}else if(sReturn.equals("NoFile")){
					System.out.println("NoFile FTP_GET_FILE Start "+sToBackupPath+" -> "  +sTempPath+"ProcTar/" );
					// NoFile in RESTORE: nothing is packed or sent to the backup path;
					// FTP_GET_FILE is called with the backup path, ProcTar and sRecVer, and the
					// result is unpacked and uploaded to sToPath as in the branch above.
					sReturn=ftp.FTP_GET_FILE(sFtpIp, sFtpId, sFtpPw, sToBackupPath, sTempPath+"ProcTar/", sRecVer);
					System.out.println("NoFile FTP_GET_FILE End "+sToBackupPath+" -> "  +sTempPath+"ProcTar/   "+sReturn);
					if(sReturn.equals("Success")){
						System.out.println("NoFile TAR 풀기 Start");
						System.out.println(sTempPath+"ProcDir  exist = "+new File(sTempPath+"ProcDir").exists());
						File[] f = new File(sTempPath+"ProcTar").listFiles();
						if(f!=null){
							for(int i=0;i<f.length;i++){
								File file=f[i];
								try{
									readTar(getInputStream(file.toString()),sTempPath+"ProcDir");
									file.delete();
								}catch(Exception e){
									System.out.println("ERROR  :  "+e);
									sReturn = "Fail";
								}
							}
							// A failed unpack stays the result, whatever the uploads give.
							String sUnTar = sReturn;
							f=new File(sTempPath+"ProcDir").listFiles();
							if(f!=null){
								for(int i=0;i<f.length;i++){
									System.out.println("NoFile file들 toPath로 ftp보내기  ");
									sReturn = ftp.FTP_PUT_FILE(sFtpIp, sFtpId, sFtpPw, sTempPath+"ProcDir/", sToPath);
								}
							}
							if(sUnTar.equals("Fail")) sReturn = sUnTar;
							System.out.println("NoFile FTP_PUT_FILE#2. End");
						}
					}else{
						sReturn = "NoFile Fail #4";
					}
				}else{
					sReturn = "Fail #1";
				}
				
				System.out.println("deleteFiles Start");
				// The backup cleanup runs for every RESTORE outcome, failures included.
				ftp.deleteFiles(sFtpIp, sFtpId, sFtpPw, sToBackupPath);
				System.out.println("deleteFiles End");

			}else{
				// A null or unknown sType does no FTP work and returns "Fail".
				sReturn = "Fail";
				
			}

		} catch (Exception ex) {
			System.out.println("CreatTar  : "+ex);
			sReturn = "Fail";
			// The finally block repeats this cleanup, which is harmless because deleteFolder does
			// nothing on a path that no longer exists.
			TransFiles.deleteFolder(sTempPath);
			
		} finally {
			TransFiles.deleteFolder(sTempPath);
			
		}
		return sReturn;
	}
	
	
	/**
	 * Packs the regular files directly inside sSource into tarDir + "/" + tarFileName + a 14-digit
	 * local timestamp + ".tar", e.g. "/w/ProcTar/" and "app" give "/w/ProcTar/app" followed by the
	 * digits and ".tar". It returns DoTar's status text, which is exactly "Success" only when the
	 * archive was written; the packed source files are deleted.
	 */
	public static String Tar_Create(String sSource, String tarDir, String tarFileName) {
			
		    String sIsSuccess = "FAIL";
		    File sourceDir = null;
			File[] sourceFile = null;
			File tarfile = null;
			String strTarFile = "";
		    
			try{
				
				File f=new File(tarDir);
				if (!f.exists()){
					f.mkdirs();
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Calendar cal = Calendar.getInstance();
				// Adding zero days leaves the current time unchanged.
				cal.add(Calendar.DATE, 0);
				String strRet = sdf.format(cal.getTime());
				
				// The trailing slash is dropped so the "/" added below is not doubled.
				if(tarDir.endsWith("/")) tarDir = tarDir.substring(0, tarDir.lastIndexOf("/"));			
				
				sourceDir = new File(sSource);
				// listFiles gives null when sSource is missing or not a directory; DoTar then
				// fails on the null array and its error text is returned.
				sourceFile = sourceDir.listFiles();
				
				strTarFile = tarDir+"/"+tarFileName+strRet+".tar";
				
				System.out.println("strTarFile="+strTarFile);
				tarfile = new File(strTarFile);
				
				// 폴더하부 파일들만 Tar만듬
				sIsSuccess = DoTar.createTarArchive(tarfile, sourceFile);
				
			}catch(Exception ex) {
				System.out.println("[Tar_Create ERROR] sourceFile :"+sourceFile.length+"  tar name : "+tarFileName);
				System.out.println("[Tar_Create ERROR] "+ex);
			    sIsSuccess = "FAIL..  (Tar_Create). Error!! tarFileName["+tarFileName+"]   Msg["+ex+"]"; 
			}		
			return sIsSuccess;	
	}	
	
	/**
	 * Chooses gzip by the two characters after the last dot: "a.tar.gz" gives "gz" and a
	 * GZIPInputStream, "a.tar" gives "ta" and a plain stream. Fewer than two characters after the
	 * last dot, as in "a.z", make substring throw.
	 */
	public static InputStream getInputStream(String tarFileName) throws Exception{
		
		if(tarFileName.substring(tarFileName.lastIndexOf(".")+1,tarFileName.lastIndexOf(".")+3).equalsIgnoreCase("gz")){
			System.out.println("Creating an GZIPInputStream for the file");
			return new GZIPInputStream(new FileInputStream(new File(tarFileName)));
		}else{
			System.out.println("Creating an InputStream for the file");
			return new FileInputStream(new File(tarFileName));
		}
	}
	
	/**
	 * Writes each entry under untarDir and closes the stream at the end or on a rejected entry.
	 * Directory entries use mkdir, which makes one level, and FileOutputStream does not create
	 * parent folders, so a file in a subfolder needs that folder's entry earlier in the archive.
	 */
	public static void readTar(InputStream in, String untarDir) throws IOException
	{
		TarInputStream tin = new TarInputStream(in);
		TarEntry tarEntry = tin.getNextEntry();
		if(!(new File(untarDir).exists())) new File(untarDir).mkdirs();
		String baseDir = new File(untarDir).getCanonicalPath();
		FileOutputStream fout;
		while(tarEntry!=null)
		{
			File destPath=new File(untarDir+File.separatorChar+tarEntry.getName());
			String destCanonical = destPath.getCanonicalPath();
			// An entry whose canonical path leaves untarDir, such as "../x", stops the whole
			// unpack with an IOException; files already written stay.
			if (!destCanonical.equals(baseDir) && !destCanonical.startsWith(baseDir + File.separator))
			{
				tin.close();
				throw new IOException("Tar entry is outside of the target directory: " + tarEntry.getName());
			}
			if (!tarEntry.isDirectory())
			{
				fout=new FileOutputStream(destPath);
				try{
					// The current entry's data must be copied before getNextEntry moves on; the
					// finally closes the output even when copying fails.
					tin.copyEntryContents(fout);
				}finally{
					fout.close();
				}
			}
			else
			{
				destPath.mkdir();
			}
			tarEntry=tin.getNextEntry();
		}
		tin.close();
	}
	
}
