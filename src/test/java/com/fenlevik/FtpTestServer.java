package com.fenlevik;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.ftplet.UserManager;

/**
 * A real FTP server (Apache FtpServer) on 127.0.0.1:21, started once for the whole test run. The
 * user "demo"/"demo" may write; its home is HOME, which tests fill and read directly.
 */
public class FtpTestServer {

	public static final String IP = "127.0.0.1", ID = "demo", PW = "demo";
	public static final File HOME;
	/** Counts the connections the server has taken. */
	public static final FtpStatistics STATS;

	static {
		try {
			// A new directory on each JVM run, so files from earlier runs are not seen.
			HOME = Files.createTempDirectory("ftphome").toFile();
			FtpServerFactory server = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(IP);
			listener.setPort(21);
			server.addListener("default", listener.createListener());
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			BaseUser user = new BaseUser();
			user.setName(ID);
			user.setPassword(PW);
			user.setHomeDirectory(HOME.getPath());
			// Without WritePermission the user could only read, and uploads and deletes through
			// the server would be refused.
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			users.save(user);
			server.setUserManager(users);
			FtpServer ftp = server.createServer();
			ftp.start();
			// The FtpServer interface does not expose the server context, hence the cast. These
			// statistics are live counters that tests read before and after a call.
			STATS = ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics();
		} catch (Exception ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	/** A new empty folder under HOME; returns its remote path, e.g. "/name/". */
	public static String remoteDir(String name)
	{
		// The result of mkdirs is ignored, so an existing folder is reused with its contents kept.
		new File(HOME, name).mkdirs();
		return "/" + name + "/";
	}

	public static File write(File dir, String name, String text) throws IOException
	{
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	public static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	public static TreeSet<String> names(File dir)
	{
		String[] list = dir.list();
		// list() gives null for a missing path or a plain file, which yields an empty set.
		return set(list == null ? new String[0] : list);
	}

	public static TreeSet<String> set(String... names)
	{
		return new TreeSet<String>(Arrays.asList(names));
	}
}
