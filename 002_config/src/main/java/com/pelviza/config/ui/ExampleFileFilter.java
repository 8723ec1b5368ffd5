/*
 * Extensions are kept in lower case and matched against file names without regard to case.
 */
package com.pelviza.config.ui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of the
 * given extensions.
 */
public class ExampleFileFilter extends FileFilter
{
	private ArrayList extensions = new ArrayList();
	private String description;

	public void addExtension(String extension)
	{
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// A dot at index 0 (".txt") or no dot at all means there is no extension, so such files
		// are hidden.
		return (dot > 0) && extensions.contains(name.substring(dot + 1).toLowerCase());
	}

	public String getDescription()
	{
		StringBuffer sb = new StringBuffer((description != null) ? description : "");
		for (int i = 0; i < extensions.size(); i++)
			sb.append(i == 0 ? " (*." : ", *.").append(extensions.get(i)).append(i == extensions.size() - 1 ? ")" : "");
		return sb.toString();
	}
}
