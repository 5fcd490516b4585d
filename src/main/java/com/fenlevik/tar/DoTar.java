/*
 * Writes a flat tar archive from a list of files with the com.ice.tar library and reports
 * "Success" when no exception occurred, otherwise "Fail : Error MSG[...]" holding the exception.
 */
package com.fenlevik.tar;

import com.ice.tar.TarArchive;
import com.ice.tar.TarBuffer;
import com.ice.tar.TarEntry;

import java.io.File;
import java.io.FileOutputStream;

public class DoTar{
	/**
	 * Tarball 을 만드는 함수. 특정 디렉토리의 파일들을 압축한다..
	 */
	public static String createTarArchive(File archiveFile, File[] tobeTarFiles)
	{
		String sIsSuccess="FAIL";
		try{
			File tarDir = new File(archiveFile.getParent());
			if (tarDir.isDirectory() && ! tarDir.exists()){
			    tarDir.mkdirs();
			}
			// The parent folder must exist before FileOutputStream can create the archive.
			if(!tarDir.exists()) tarDir.mkdirs();
			FileOutputStream outStream = new FileOutputStream(archiveFile);
			TarArchive archive = new TarArchive(outStream, TarBuffer.DEFAULT_BLKSIZE);
			
			if(archive!=null){
			    TarEntry entry = null;
			    String fileName = null;
				for (int i = 0; i < tobeTarFiles.length; i++) {
					// Null entries, missing paths and directories are skipped, so only top-level
					// regular files are packed.
					if (tobeTarFiles[i] == null ) continue;
					if (!tobeTarFiles[i].exists()) continue;
					if (tobeTarFiles[i].isDirectory() ) continue;
					
					entry = new TarEntry(tobeTarFiles[i]);

					// Keeping only the part after the last slash stores each file under its bare
					// name, e.g. a path ending "ProcDir/a.txt" becomes "a.txt".
					if(entry.getName().lastIndexOf("/") > -1) {
						fileName = entry.getName().substring(entry.getName().lastIndexOf ("/") +1 );
						entry.setName(fileName);
					}
					archive.writeEntry(entry, true);
					
					// Each source is deleted right after it is written.
					tobeTarFiles[i].delete();
				}
				archive.closeArchive();
			}
		    outStream.close();
		    sIsSuccess="Success";
		} catch (Exception e)
		{
			System.out.println(" [CreateTar createTarArchive Error ]"+e);
			sIsSuccess = "Fail : Error MSG["+e+"]";
		}
		System.out.println(sIsSuccess);
		return sIsSuccess;
	}
}
