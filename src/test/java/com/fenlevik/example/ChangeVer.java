package com.fenlevik.example;

import com.fenlevik.tar.CreateTar;

/**
 * Example caller: hands its nine arguments to CreateTar.changeVer in order and prints the result.
 * type recVer tarName tempPath toPath toBackupPath ip id pw
 */
public class ChangeVer {

	public static void main(String[] args)
	{
		if (args.length != 9)
		{
			System.out.println("usage: NEW|RESTORE recVer tarName tempPath toPath toBackupPath ip id pw");
			return;
		}
		System.out.println(new CreateTar().changeVer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]));
	}
}
