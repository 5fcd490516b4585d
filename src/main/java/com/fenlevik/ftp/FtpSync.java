package com.fenlevik.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Holds one FTPClient; every connect call replaces it with a new one.
 */
public class FtpSync {

	public FTPClient ftpClient = null;
	
	public void connect(String mstrFtpIp)
	{
		try
		{
			//FTPClient create
			ftpClient = new FTPClient();	

			// Commands and listings use EUC-KR, so non-ASCII file names are encoded and decoded
			// with that charset.
			ftpClient.setControlEncoding("euc-kr");

			ftpClient.connect(mstrFtpIp);
			// 1000 * 60 = 60,000 ms, a one-minute data timeout.
			ftpClient.setDataTimeout(1000*60);
			int reply = ftpClient.getReplyCode();

			if(!FTPReply.isPositiveCompletion(reply))
			{	

				ftpClient.disconnect();
				// A refused connection ends the whole JVM, so callers never see a failed connect.
				System.exit(0);
			}
		}
		catch(SocketException ex){
			System.out.println(" [ERROR] Ftp Socket Error : "+ex);
			System.exit(0);
		}
		catch(Exception ex)
		{			
			if(ftpClient.isConnected()){
				try{
					ftpClient.disconnect();
			}
				catch(Exception sub_ex)
				{
					System.out.println(" [ERROR] Ftp Connect Final Error"+ex);
				}
			}
			System.exit(0);
		}
		
	}

	public void disconnect(String mstrFtpIp){
		
		try{
			ftpClient.disconnect();
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println(" [ERROR] Ftp Disconnect Error"+ex);
		}

	}	
	
	public boolean login(String ip, String user, String pass) {
		
		boolean login = true;
		
		try{
			// login connects itself only when no earlier connect left an open connection, so
			// callers that connect first keep a single connection.
			if(ftpClient == null || !ftpClient.isConnected())
				connect(ip);
			login = ftpClient.login(user, pass);
			// The type is set after login, since the server refuses other commands before it.
			// Binary keeps downloads byte for byte.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			return login;
				
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println(" [ERROR] Ftp File Login Error"+ex);
			return false;
		}
	}		
	
	public boolean logout(String ip){
		
		try
		{
			return ftpClient.logout();
        }catch(Exception ex){
			System.out.println(" [ERROR] Ftp Log Out Error"+ex);
			return false;
		}
	}		

	/**
	 * Delete file
	 */	
	public boolean deletefile(String file) {
		
		boolean result = false;
		
		try
		{
			ftpClient.deleteFile(file);
			// Reports true whenever no exception is thrown, whatever the server's reply to the
			// delete.
			result = true;
		}catch(Exception ex){
			result = false;
		}
		
		return result;
	}			

	/**
	 * Delete the files from the folder on the ftp server, keeping the five newest
	 */	
	public void deleteFiles(String pathname)
	{
		// The trailing slash is stripped so that pathname + "/" + name has a single separator.
		if ( pathname.endsWith("/"))
			pathname =pathname.substring(0 ,pathname.lastIndexOf("/"));
		
		System.out.println("deleteFiles START  " + pathname);
		
		try
		{		
			String[] fnamelist = this.list(pathname);
			ArrayList filelist = new ArrayList();
			HashMap fileHs = new HashMap();
		
			if(fnamelist != null && fnamelist.length > 0)
			{
				for(int i=0 ;i < fnamelist.length ;i++)
				{
					String strFname = fnamelist[i];
						
					// Names must look like prefix_digits.ext, e.g. "bak_1234.zip" gives 1234. A
					// name without a dot or with non-numeric digits throws before any delete, so
					// nothing is removed.
					strFname = strFname.substring(0	,strFname.lastIndexOf("."));
					strFname = strFname.substring(strFname.lastIndexOf("_") + 1	,strFname.length());
			
					filelist.add(Long.valueOf(strFname));
					// Keyed by String.valueOf of the Long, as the lookup below, so digits with leading
					// zeros are found. Two files with equal numbers share one entry.
					fileHs.put(String.valueOf(Long.valueOf(strFname)), fnamelist[i]);
				}
				
				Collections.sort(filelist, Collections.reverseOrder());

				for(int i=0 ;i < filelist.size() ;i++)
				{
					// After sorting in descending order, indexes 0 to 4 are the five largest
					// numbers, and they are kept.
					if (i > 4 )
					{
						String strFname = (String)fileHs.get(String.valueOf(filelist.get(i)));
						this.deletefile(pathname + "/" + strFname);					
					}
				}	
			}
			
		  System.out.println("deleteFiles End  " + pathname);
		  
        }catch(Exception ex){
			System.out.println(" [ERROR] modifyTime() 2 Error"+ex);
		}		
	}
	
	/**
	 * Delete the folder on local
	 */
	public static void deleteFolder(String parentPath){
        File file=new	File(parentPath);
        String[] fnameList=file.list();

        try
        {
            if	(fnameList!=null	&&	fnameList.length>0)
            {
                int	fCnt=fnameList.length;
                String childPath="";

                for	(int	i=0;i<fCnt;i++)
                {
                    childPath=parentPath+"/"+fnameList[i];
                    File	f=new	File(childPath);

                    if	(!f.isDirectory())
                    {
                        f.delete();
                    }
                    else
                    {
                        // Subdirectories are emptied first so each one can be deleted.
                        deleteFolder(childPath);
                    }
                }
            }

            // The parent is removed once its children are gone, so an empty directory goes too.
            File f=new	File(parentPath);
            f.delete();
        }
        catch(Exception	ex)
        {
            System.out.println("deleteFolder ERROR : "+ex);
        }
    }
	
	/***
	 * Outputs a directory list
	 * @param pathname		Remote	directory
	 * @return String[] listFiles
	 */	
	public String[] list(String pathname){
        String[] files=null;

        try
        {
        	if ( pathname.endsWith("/"))
        		pathname =pathname.substring(0,pathname.lastIndexOf("/"));
        	String pwd = ftpClient.printWorkingDirectory();
        	if(ftpClient.changeWorkingDirectory(pathname) )	
        	{
				// listNames lists the current working directory, so the names come from pathname
				// only when the directory change succeeded. The directory is changed back after,
				// so later relative paths resolve as before the list.
				ftpClient.listFiles(pathname);
				files=ftpClient.listNames();
				ftpClient.changeWorkingDirectory(pwd);
        	}else 
        	{
				ftpClient.listFiles(pathname);
        		files=ftpClient.listNames(pathname);
        	}
            return files;
        }catch(Exception ex){
            System.out.println(" [ERROR] Ftp File List 2 Error"+ex);
			return null;
		}
	}	
	
	
	/**
	 * Download a remote file into the local directory
	 * @param source		File name to download	
	 * @return	Completion
	 */

	protected boolean get(String source, String sDownDir, String name){


        boolean flag=false;
        OutputStream output=null;
        // The name is appended to sDownDir, so separators, "." and ".." are refused to keep the
        // write inside that directory.
        if (!isPlainFileName(name))
        {
            System.out.println("  File Down ERROR : invalid file name " + name);
            return flag;
        }
        try
        {
        	File fDir = null;

        	if ( sDownDir.endsWith("/"))
        	{
            	fDir  = new File(sDownDir.substring(0 ,sDownDir.lastIndexOf("/")));
            	System.out.println(fDir + " = " + sDownDir.substring(0 ,sDownDir.lastIndexOf("/")));
        	}
        	else
        	{
        		fDir  = new File(sDownDir);
        		System.out.println(fDir + " = " + sDownDir);
        	}

        	if ( !fDir.exists() )
        	{
        		fDir.mkdirs();
        		System.out.println(fDir + "  make-->" + fDir.exists());
        	}
        	else
        	{
        		System.out.println(fDir + " " + fDir.exists());
        	}

            // sDownDir must end with a separator, e.g. "in/" + "a.txt"; the trailing slash was
            // stripped above only for mkdirs.
            File local=new File(sDownDir+name);
            output=new	FileOutputStream(local);
        }catch	(FileNotFoundException fnfe){
        	
            return flag;

        }catch(Exception ex){
            System.out.println("#1   "+ex);

        }

        try
        {
        	if(ftpClient.retrieveFile(source, output))   
        		flag=true;
            output.close();
        }catch(IOException	ioe){
            System.out.println("  File Down ERROR : "+ioe);
                
        }catch(Exception ex){
            System.out.println("#2   "+ex);
        }finally{
            try{ if(output!=null) output.close(); }catch(IOException ioe){}
        }
        return flag;
    }

	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}
    

	/**
	 * Upload the local file to the	server.
	 * @param source	file	to	save
	 * @param Target	file	name	to	save			
	 * @return	Completion	
	 */
    
	public boolean put(String source,String Target){

		FileInputStream input=null;
		File local = null;
		try{

			// Binary type uploads the bytes unchanged, and the type stays set for the rest of the
			// session.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			try{
				local =new	File(source);
				input=new FileInputStream(local);
			}catch(Exception ex){
				// An unreadable local file or a failed store ends the JVM. false is returned only
				// when the server rejects the store.
				System.exit(0);
				return false;
			}

			try{
				if(!ftpClient.storeFile(Target, input))
				{
					input.close();
					return false ;
				}
					input.close();			

			}catch(Exception ex){
				System.exit(0);
				return false;
			}
			
		}catch(Exception ex){
			System.exit(0);
			return false;
		}
		return true;
    }	
	
	
}
