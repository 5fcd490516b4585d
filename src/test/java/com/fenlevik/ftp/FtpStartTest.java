/*
 * Exercises FTP_START against the shared test server. Each test seeds files directly into HOME or
 * a JUnit temporary folder, calls one FTP_START method with the server's address and credentials,
 * and checks both the returned status string and the files left on disk. Remote folders come from
 * remoteDir with a trailing slash, and local folders are temporary paths with "/" appended. The
 * cases cover downloads, missing and empty folders, name filtering, uploads that move files,
 * archive uploads, pruning backups and deleting trees.
 */
package com.fenlevik.ftp;

import static com.fenlevik.FtpTestServer.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenlevik.tar.TransFiles;

public class FtpStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getFileDownloadsEveryFileByteForByte() throws Exception
	{
		String src = remoteDir("get");
		write(new File(HOME, "get"), "a.txt", "a\r\nb\r\n");
		File dst = tmp.newFolder(), dst2 = tmp.newFolder();
		// The server is shared, so only the difference in connection count before and after this
		// call is meaningful.
		int connections = STATS.getTotalConnectionNumber();
		assertEquals("Success", new FTP_START().FTP_GET_FILE(IP, ID, PW, src, dst + "/"));
		assertEquals("a\r\nb\r\n", read(new File(dst, "a.txt")));
		// One connection a call, and a relative folder works as well as an absolute one.
		assertEquals(connections + 1, STATS.getTotalConnectionNumber());
		// The overload with a leading 0 is given "get/" without a leading slash and must find the
		// same folder.
		assertEquals("Success", new FTP_START().FTP_GET_FILE(0, IP, ID, PW, "get/", dst2 + "/"));
		assertEquals("a\r\nb\r\n", read(new File(dst2, "a.txt")));
	}

	@Test
	public void getFileFromMissingOrEmptyFolderGivesNoFileAndWritesNothing() throws Exception
	{
		remoteDir("other");
		File dst = tmp.newFolder();
		assertEquals("NoFile", new FTP_START().FTP_GET_FILE(IP, ID, PW, "/missing/", dst + "/"));
		// For a missing folder the two overloads give different strings: "NoFile" without the
		// leading int and "Fail_NoFile" with it.
		assertEquals("Fail_NoFile", new FTP_START().FTP_GET_FILE(0, IP, ID, PW, "/missing/", dst + "/"));
		assertEquals("NoFile", new FTP_START().FTP_GET_FILE(IP, ID, PW, remoteDir("empty"), dst + "/"));
		assertEquals(set(), names(dst));
	}

	@Test
	public void getVersionFetchesMatchingNamesButNotTheLastUpload() throws Exception
	{
		String src = remoteDir("ver");
		write(new File(HOME, "ver"), "a_v1.txt", "1");
		write(new File(HOME, "ver"), "a_v2.txt", "2");
		File up = tmp.newFolder(), dst = tmp.newFolder();
		write(up, "b_v1.txt", "b");
		FTP_START ftp = new FTP_START();
		// b_v1.txt is uploaded into the same folder first, yet the expected set below leaves it
		// out although its name contains "v1".
		assertEquals("Success", ftp.FTP_PUT_FILE(IP, ID, PW, up + "/", src));
		assertEquals("Success", ftp.FTP_GET_FILE(IP, ID, PW, src, dst + "/", "v1"));
		assertEquals(set("a_v1.txt"), names(dst));
	}

	@Test
	public void putFileMovesFilesAndWrongPasswordKeepsThem() throws Exception
	{
		String dst = remoteDir("put");
		File src = tmp.newFolder();
		write(src, "a.txt", "A");
		new File(src, "sub").mkdir();
		// With a wrong password the call returns "Fail" and the local files stay where they were.
		assertEquals("Fail", new FTP_START().FTP_PUT_FILE(IP, ID, "wrong", src + "/", dst));
		assertEquals(set("a.txt", "sub"), names(src));
		assertEquals("Success", new FTP_START().FTP_PUT_FILE(IP, ID, PW, src + "/", dst));
		assertEquals("A", read(new File(HOME, "put/a.txt")));
		// After a successful upload a.txt is gone locally while the folder sub remains, so only
		// plain files are moved.
		assertEquals(set("sub"), names(src));
	}

	@Test
	public void putArchiveAndNewFilesSkipsFolders() throws Exception
	{
		File arc = tmp.newFolder(), temp = tmp.newFolder();
		write(arc, "app_1.tar", "T");
		new File(arc, "d").mkdir();
		write(temp, "index.html", "new");
		write(new File(temp, "sub"), "x.txt", "x");
		// The arguments are the archive folder, the remote backup folder, the remote deploy folder
		// and the local temp folder. Only plain files arrive: folder d and the sub tree are not
		// uploaded.
		assertEquals("Success", new FTP_START().FTP_PUT_FILE(IP, ID, PW, arc + "/", remoteDir("bak6"), remoteDir("dep6"), temp + "/"));
		assertEquals(set("app_1.tar"), names(new File(HOME, "bak6")));
		assertEquals(set("index.html"), names(new File(HOME, "dep6")));
	}

	@Test
	public void deleteFilesKeepsTheFiveLargestNumbers() throws Exception
	{
		String path = remoteDir("prune");
		// Seven names, bak_0001.zip to bak_0007.zip. The expected result keeps 0003 to 0007, so
		// the two smallest numbers are deleted.
		for (int i = 1; i <= 7; i++)
			write(new File(HOME, "prune"), "bak_000" + i + ".zip", "z");
		new FTP_START().deleteFiles(IP, ID, PW, path);
		assertEquals(set("bak_0003.zip", "bak_0004.zip", "bak_0005.zip", "bak_0006.zip", "bak_0007.zip"), names(new File(HOME, "prune")));
	}

	@Test
	public void deleteFolderRemovesTreeWithEmptyFolder() throws Exception
	{
		File x = tmp.newFolder(), y = tmp.newFolder();
		for (File dir : new File[] { x, y })
		{
			write(dir, "g", "g");
			write(new File(dir, "s"), "f", "f");
			new File(dir, "empty").mkdir();
		}
		// Both trees hold a file, a subfolder with a file, and an empty folder.
		// FTP_START.deleteFolder is given the path without a trailing slash, and
		// TransFiles.deleteFolder is given it with one.
		new FTP_START().deleteFolder(IP, ID, PW, x.getPath());
		TransFiles.deleteFolder(y + "/");
		assertFalse(x.exists());
		assertFalse(y.exists());
	}
}
