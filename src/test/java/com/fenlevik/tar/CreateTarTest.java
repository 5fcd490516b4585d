/*
 * Tests CreateTar. changeVer is run with NEW and RESTORE against the FTP test server, Tar_Create
 * packs a folder into an archive, and readTar unpacks plain and gzip archives and must reject an
 * entry that points outside its target. The changeVer helper fixes the prefix "app_" and the
 * server credentials. packBackup builds a known backup archive for the restore cases, and entries
 * lists the names inside an archive so they can be compared as a sorted set.
 */
package com.fenlevik.tar;

import static com.fenlevik.FtpTestServer.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.ice.tar.TarOutputStream;

public class CreateTarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads headers until getNextEntry returns null and collects only the names; content is
	 * checked elsewhere.
	 */
	static TreeSet<String> entries(File tar) throws IOException
	{
		TreeSet<String> names = new TreeSet<String>();
		TarInputStream in = new TarInputStream(new FileInputStream(tar));
		for (TarEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
			names.add(e.getName());
		in.close();
		return names;
	}

	String changeVer(String type, String recVer, File temp, String toPath, String backupPath)
	{
		// The temp folder is passed with "/" appended, and the prefix "app_" becomes the start of
		// every backup name.
		return new CreateTar().changeVer(type, recVer, "app_", temp + "/", toPath, backupPath, IP, ID, PW);
	}

	/** Packs x.txt ("x") into HOME/bakName with Tar_Create; returns the archive's 14 digits. */
	String packBackup(String bakName) throws IOException
	{
		File src = tmp.newFolder();
		write(src, "x.txt", "x");
		// Tar_Create writes into HOME/bakName, which callers create first with remoteDir earlier
		// in the same declaration, evaluated left to right.
		assertEquals("Success", CreateTar.Tar_Create(src + "/", new File(HOME, bakName).getPath(), "app_"));
		// Strips every non-digit from the only file's name, so "app_" plus 14 digits plus ".tar"
		// yields just the 14 digits, which is the version that RESTORE expects.
		return new File(HOME, bakName).list()[0].replaceAll("\\D", "");
	}

	@Test
	public void newBacksUpTheOldFilesAndDeploysTheNewOnes() throws Exception
	{
		String dep = remoteDir("dep1"), bak = remoteDir("bak1");
		write(new File(HOME, "dep1"), "index.html", "old");
		// A child of the root that is not created as a temporary folder itself, because the test
		// expects changeVer to remove it afterwards.
		File temp = new File(tmp.getRoot(), "work");
		write(temp, "index.html", "new");
		assertEquals("Success", changeVer("NEW", "-", temp, dep, bak));
		File[] tars = new File(HOME, "bak1").listFiles();
		assertEquals(1, tars.length);
		assertTrue(tars[0].getName().matches("app_\\d{14}\\.tar"));
		// The backup holds the previously deployed index.html, taken before the new file replaced
		// it.
		assertEquals(set("index.html"), entries(tars[0]));
		assertEquals("new", read(new File(HOME, "dep1/index.html")));
		assertFalse(temp.exists());
	}

	@Test
	public void newOnEmptyFolderDeploysWithoutBackupAndUnknownTypeFails() throws Exception
	{
		String dep = remoteDir("dep1b"), bak = remoteDir("bak1b");
		File temp = new File(tmp.getRoot(), "work");
		write(temp, "index.html", "new");
		assertEquals("Success", changeVer("NEW", "-", temp, dep, bak));
		assertEquals("Fail", changeVer("OTHER", "-", temp, dep, bak));
		// The deploy folder was empty, so NEW made no backup, and the failed "OTHER" call adds
		// none either.
		assertEquals(0, new File(HOME, "bak1b").list().length);
		assertEquals("new", read(new File(HOME, "dep1b/index.html")));
	}

	@Test
	public void restoreBringsBackTheOldBytes() throws Exception
	{
		String dep = remoteDir("dep2"), bak = remoteDir("bak2");
		write(new File(HOME, "dep2"), "a.txt", "a\r\nb\r\n");
		File temp = new File(tmp.getRoot(), "work");
		write(temp, "a.txt", "new");
		assertEquals("Success", changeVer("NEW", "-", temp, dep, bak));
		// The digits of the backup's name serve as the version for RESTORE.
		String ver = new File(HOME, "bak2").list()[0].replaceAll("\\D", "");
		// The next backup must get another second, or its name would replace this one.
		Thread.sleep(1000);
		assertEquals("Success", changeVer("RESTORE", ver, temp, dep, bak));
		assertEquals("a\r\nb\r\n", read(new File(HOME, "dep2/a.txt")));
		// RESTORE first backs up the current deploy folder, which is why a second archive appears.
		assertEquals(2, new File(HOME, "bak2").list().length);
	}

	@Test
	public void restoreOnEmptyFolderSkipsTheFirstBackup() throws Exception
	{
		String dep = remoteDir("dep2b"), bak = remoteDir("bak2b"), ver = packBackup("bak2b");
		assertEquals("Success", changeVer("RESTORE", ver, new File(tmp.getRoot(), "work"), dep, bak));
		assertEquals("x", read(new File(HOME, "dep2b/x.txt")));
		// The deploy folder was empty, so RESTORE made no new backup and only packBackup's archive
		// remains.
		assertEquals(1, new File(HOME, "bak2b").list().length);
	}

	@Test
	public void restoreFailsWhenOneArchiveDoesNotUnpack() throws Exception
	{
		String dep = remoteDir("dep2c"), bak = remoteDir("bak2c"), ver = packBackup("bak2c");
		// A .tar.gz with the same digits whose content is not gzip. The test expects "Fail" even
		// though x.txt from the valid .tar still arrives in the deploy folder.
		write(new File(HOME, "bak2c"), "app_" + ver + ".tar.gz", "not gzip");
		assertEquals("Fail", changeVer("RESTORE", ver, new File(tmp.getRoot(), "work"), dep, bak));
		assertEquals("x", read(new File(HOME, "dep2c/x.txt")));
	}

	@Test
	public void tarCreatePacksPlainFilesFlatAndRemovesThem() throws Exception
	{
		File src = tmp.newFolder(), out = tmp.newFolder();
		write(src, "a.txt", "a");
		write(new File(src, "sub"), "c.txt", "c");
		assertEquals("Success", CreateTar.Tar_Create(src + "/", out + "/", "t_"));
		File[] tars = out.listFiles();
		assertEquals(1, tars.length);
		// Only the top-level plain file is packed, as a flat entry name. Afterwards a.txt is gone
		// from src and the folder sub is left.
		assertEquals(set("a.txt"), entries(tars[0]));
		assertEquals(set("sub"), names(src));
	}

	@Test
	public void readTarUnpacksTarAndTarGz() throws Exception
	{
		File src = tmp.newFolder(), out = tmp.newFolder();
		write(src, "a.txt", "a");
		CreateTar.Tar_Create(src + "/", out + "/", "t_");
		// The .tar.gz holds the same tar bytes gzipped, so both reads must produce the same a.txt.
		File tar = out.listFiles()[0], gz = new File(out, "t.tar.gz");
		OutputStream zip = new GZIPOutputStream(new FileOutputStream(gz));
		Files.copy(tar.toPath(), zip);
		zip.close();
		File dir = new File(tmp.getRoot(), "plain"), dirGz = new File(tmp.getRoot(), "gz");
		// Neither output folder exists beforehand, and the test expects readTar to create it.
		CreateTar.readTar(CreateTar.getInputStream(tar.getPath()), dir.getPath());
		CreateTar.readTar(CreateTar.getInputStream(gz.getPath()), dirGz.getPath());
		assertEquals("a", read(new File(dir, "a.txt")));
		assertEquals("a", read(new File(dirGz, "a.txt")));
	}

	@Test
	public void readTarRefusesEntryOutsideTarget() throws Exception
	{
		File tar = new File(tmp.getRoot(), "evil.tar");
		TarOutputStream out = new TarOutputStream(new FileOutputStream(tar));
		// "../x" resolves to the temporary root, one level above the target folder "in". The size
		// of 1 matches the single byte written.
		TarEntry entry = new TarEntry("../x");
		entry.setSize(1);
		out.putNextEntry(entry);
		out.write('x');
		out.closeEntry();
		out.close();
		File dir = new File(tmp.getRoot(), "in");
		try {
			CreateTar.readTar(CreateTar.getInputStream(tar.getPath()), dir.getPath());
			fail("no IOException");
		} catch (IOException expected) {
		}
		// Besides the IOException, nothing may have been written at the escaped location.
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}
}
