/*
 * File browser built from chained AlertDialogs. openDirectory lists a directory, drops hidden
 * entries, sorts directories before files and shows the names as dialog items, with this object as
 * the click listener. onClick maps the clicked row back to mFileArray. It then descends into a
 * directory (pushing the current path on mDirectorys), goes up through the "../" row (popping it),
 * or passes a chosen file to the listener. When built with openDirectory true, only directories
 * are listed. The shown names and mFileArray are built in the same order, which onClick relies on.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

public class FileOpenDialog implements android.content.DialogInterface.OnClickListener
{
	private Context mParent = null;
	private File mLastSelectedItem;
	private int mSelectedItemIndex = -1;
	private String mCurrDirectory = null;
	/**
	 * Paths visited before the current one; when it is non-empty, the list shows a "../" row at
	 * the top.
	 */
	private Stack<String> mDirectorys = new Stack<String>();
	ArrayList<File> mFileArray = new ArrayList<File>();
	private File[] mFileList ;

	private FileOpenDialogListener mListener;
	private boolean mOpenDirectory;
	
	public FileOpenDialog ( Context parent, FileOpenDialogListener listener, boolean openDirectory)
	{
		mParent = parent;
		mListener = listener;
		mOpenDirectory = openDirectory;
	}

	public void onClick(DialogInterface dialog, int which) {
		int selectedItemIndex = mSelectedItemIndex = which;
		// A click is ignored when no entries have been listed and there is no "../" row.
		if ( mFileArray.isEmpty() && mDirectorys.isEmpty() ) {
			return;
		}
		
		// The "../" row takes index 0, so rows shift down by one: which 3 maps to mFileArray index
		// 2, and which 0 becomes -1, which pops the parent.
		if ( mDirectorys.size() > 0 ) {
			selectedItemIndex --;//先頭の「..」用
		}
		if ( selectedItemIndex < 0 ) {
			openDirectory(mDirectorys.pop());
		} else {
			mLastSelectedItem = mFileArray.get(selectedItemIndex);
			if ( mLastSelectedItem.isDirectory() ) {
				// The current path is pushed before the child opens, so the child's "../" row
				// leads back here.
				mDirectorys.push(mCurrDirectory);
				openDirectory(mLastSelectedItem.getAbsolutePath());
			} else {
				mListener.onFileSelected(mLastSelectedItem);
			}
		} 
	}
	public void openDirectory( String dir)
	{
		try{
	    	if ( mOpenDirectory  ) {
	    		mFileList = new File(dir).listFiles(new FileFilter() {
					public boolean accept(File pathName) {
	    				return (pathName.isDirectory()) ? true : false;
	    			}
				});
	    	} else {
	    		mFileList = new File(dir).listFiles();
	    	}

			// Set before the null check, so even a failed listing updates the current directory.
			mCurrDirectory = dir;
			
			// listFiles returns null for an unreadable path or a non-directory; the previous
			// directory is reopened instead, or the user is told when there is none.
			if ( mFileList == null ) {
				if ( mDirectorys.isEmpty() ) {
					Toast.makeText(mParent, mParent.getString(R.string.file_open_fail, dir), Toast.LENGTH_LONG).show();
				} else {
					// Recurses, popping until a directory can be listed or the stack is empty.
					openDirectory(mDirectorys.pop());
				}
			} else {
				if ( mFileList.length > 0 ) {

					ArrayList<String> stArray = new ArrayList<String>();
					ArrayList<String> dirNames = new ArrayList<String>();
					ArrayList<File> dirs = new ArrayList<File>();
					ArrayList<String> fileNames = new ArrayList<String>();
					ArrayList<File> files = new ArrayList<File>();

					mFileArray.clear();
					// Hidden entries are skipped; directories are listed before files
					for (File currFile : mFileList ) {
						String cstr = currFile.getName();
						if (cstr.substring(0,1).equals(".") != true){
							if (currFile.isDirectory()) {
								dirNames.add(currFile.getName() + "/");
								dirs.add(currFile);
							} else {
								fileNames.add(currFile.getName());
								files.add(currFile);
							}
						}
					}
					// Each list is sorted with a comparator that compares names
					// case-insensitively, with ListCompS ignoring the "/" suffix, so dirNames
					// stays index-aligned with dirs and fileNames with files.
					Collections.sort(dirs, new ListCompF());
					Collections.sort(dirNames, new ListCompS());
					Collections.sort(files, new ListCompF());
					Collections.sort(fileNames, new ListCompS());
					stArray.addAll(dirNames);
					stArray.addAll(fileNames);
					mFileArray.addAll(dirs);
					mFileArray.addAll(files);
					if ( mDirectorys.size() > 0 ) {
						// Inserted after the names are merged, which shifts every row by one;
						// onClick undoes the shift.
						stArray.add(0, "../");
					}

					String[] fileNameList = stArray.toArray(new String[stArray.size()]);
					
					new AlertDialog.Builder(mParent)
					.setTitle(dir)
					.setItems(fileNameList, FileOpenDialog.this)
					.show();
				} else {
					// An empty directory shows no dialog; the listener receives mLastSelectedItem,
					// the directory just clicked, or null if nothing was clicked yet.
					mListener.onFileSelected(mLastSelectedItem);
				}
			}
		} catch (Exception e){
		}

	}
	
	public class ListCompF implements Comparator<File> {
		public int compare(File File1, File File2) {
			String string1 = File1.getName();
			String string2 = File2.getName();
			// Uppercasing both names gives case-insensitive order: "apple" sorts before "Banana".
			return string1.toUpperCase().compareTo(string2.toUpperCase());
		}
	}
	
	public class ListCompS implements Comparator<String> {
		public int compare(String st1, String st2) {
			// Strips the "/" added to directory names, so "abc/" sorts as "abc" and matches
			// ListCompF's order on the File objects.
			String string1 = st1.replace("/", "");
			String string2 = st2.replace("/", "");
			return string1.toUpperCase().compareTo(string2.toUpperCase());
		}
	}
}
