/*
 * Checks how FileOpenDialog lists and navigates a temporary folder tree under Robolectric. Folders
 * come first with a trailing slash, files follow by name, dot entries are hidden, subfolders gain
 * a leading "../" row, and a tapped file reaches the listener.
 */
package com.obtelix.net.aiuopenwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileOpenDialogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFoldersFirstAndHandsTheChosenFileToItsListener() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "b.txt").createNewFile();
        new File(root, "A.txt").createNewFile();
        new File(root, ".hidden").createNewFile();
        File sub = new File(root, "sub");
        sub.mkdir();
        new File(sub, "c.txt").createNewFile();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<File> chosen = new ArrayList<>();
        // chosen::add is the listener, so every file the dialog reports is collected for checking.
        FileOpenDialog dialog = new FileOpenDialog(activity, chosen::add, false);
        dialog.openDirectory(root.getAbsolutePath());

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // There are three rows because the hidden file is left out and the starting folder shows
        // no "../" row.
        assertEquals(3, list.getCount());
        assertEquals("sub/", list.getItemAtPosition(0));
        assertEquals("A.txt", list.getItemAtPosition(1));
        assertEquals("b.txt", list.getItemAtPosition(2));

        // onClick takes the row index directly, so a null dialog is enough to drive navigation.
        dialog.onClick((DialogInterface) null, 0); // into sub/: "../" comes first
        ListView subList = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("../", subList.getItemAtPosition(0));
        // In sub, row 1 is c.txt, just after "../", and picking it reports the File itself rather
        // than its name.
        dialog.onClick((DialogInterface) null, 1);
        assertEquals(1, chosen.size());
        assertEquals(new File(sub, "c.txt"), chosen.get(0));

        // a folder with hidden entries only: its "../" row still leads back up
        File hid = tmp.newFolder("root2", "hid");
        new File(hid, ".x").createNewFile();
        FileOpenDialog up = new FileOpenDialog(activity, chosen::add, false);
        // Opening root2 lists hid/ at row 0; entering it shows only "../", and that row leads back
        // to root2.
        up.openDirectory(hid.getParent());
        up.onClick((DialogInterface) null, 0);
        assertEquals("../", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(0));
        up.onClick((DialogInterface) null, 0);
        assertEquals("hid/", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getItemAtPosition(0));
    }
}
