/*
 * Exposes database setup routines from a native library that loads when the class initializes,
 * plus a Java wrapper that swaps default values in for arguments given as "blank" before calling
 * the native setup; main only runs the port query, and only when the first argument is "server".
 */
package net.syralia.ia;

public class NativeDBSetup {


   static {
		// Every native method depends on this load, and a failure here stops class initialization.
		System.loadLibrary("NativeEmbrDBSetup");
	}

	public native void printHello();
	public native void printMsg(String msg);
	public native String getInstalledMSDEInstances();
	public native String getSQLServerPorts();
	public native int serverDBSetup(int migrate,String ipAddress,String user,
				 String passwd, String msdeInstance,String msdeInstallPath, String sqlDBInstallFolder);
	public String _initDBFilePath = null;

	public String getInitDBFilePath() {
		return _initDBFilePath;
	}
	/* Arguments given as the literal "blank" are replaced with default values
	 * before being passed on to the native setup.
	 */
	public int lserverDBSetup(int migrate,String ipAddress,String user,
				 String passwd, String msdeInstance,String msdeInstallPath, String sqlDBInstallFolder) {
		// Matching ignores case, so "BLANK" also takes the default, while a null argument throws
		// NullPointerException.
		if (ipAddress.equalsIgnoreCase("blank"))
			ipAddress="localhost";
		if (user.equalsIgnoreCase("blank"))
			user="sa";
		if (passwd.equalsIgnoreCase("blank"))
			passwd="";
		if (msdeInstance.equalsIgnoreCase("blank"))
			msdeInstance="EmbraceServerDB";
		if (msdeInstallPath.equalsIgnoreCase("blank"))
			msdeInstallPath="EmbraceServerDB";
		if (sqlDBInstallFolder.equalsIgnoreCase("blank"))
			sqlDBInstallFolder="";
		// The password is printed as a fixed mask rather than its value.
		System.out.println("*********NativeDBSetup.java " + ipAddress + ":" + user + ":"+ "****" + ":" +msdeInstance +":");
		return serverDBSetup(migrate,ipAddress,user,
				 passwd, msdeInstance,msdeInstallPath,sqlDBInstallFolder);
		
	}

	public void setInitDBFilePath(String _initDBFilePath) {
		this._initDBFilePath = _initDBFilePath;
	}


	public static void main(String args[]){
		System.out.println("In the NativeDBSetup main " + args.length);
		NativeDBSetup dbSetup = new NativeDBSetup();
		// The length check keeps an empty argument list from indexing args[0]; it and any other
		// first argument print the usage line.
		if (args.length > 0 && args[0].equalsIgnoreCase("server")) {
			System.out.println("Setting server DB");
			System.out.println(dbSetup.getSQLServerPorts());

		}
		else
			System.out.println("usage..... [all|server|register|inventory]");
	}
}
