/*
 * Checks ApkAdapter against two hand-built rows, one installed and one not, each backed by a real
 * empty file in the external download folder. It covers the install button's visibility per row
 * and on rebinding a holder, the install intent the button starts, and removeItem deleting the
 * file and shrinking the shared list.
 */
package com.talrotia.gameclubandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.view.View;

import com.talrotia.gameclubandroid.ViewModel.ApkFileItem;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkAdapterTest {
    /**
     * Creates an empty file so removeItem has something to delete. isInstall is set directly, not
     * read from the package manager.
     */
    private static ApkFileItem item(String name, boolean installed) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "download/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ApkFileItem item = new ApkFileItem();
        item.name = name;
        item.path = file.getAbsolutePath();
        item.isInstall = installed;
        return item;
    }

    @Test
    public void installButtonStartsInstallerAndRemoveItemDeletesFileAndRow() throws Exception {
        // A plain activity is enough: the adapter gets it as its context, and the activity's
        // shadow records the installer intent started on it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<ApkFileItem> items = new ArrayList<>();
        items.add(item("new.apk", false));
        items.add(item("installed.apk", true));
        ApkAdapter adapter = new ApkAdapter(activity, items);
        FrameLayout parent = new FrameLayout(activity);
        ApkAdapter.ViewHolderApk fresh = (ApkAdapter.ViewHolderApk) adapter.onCreateViewHolder(parent, 0);
        ApkAdapter.ViewHolderApk installed = (ApkAdapter.ViewHolderApk) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(fresh, 0);
        adapter.onBindViewHolder(installed, 1);

        assertEquals(View.GONE, installed.btnInstall.getVisibility());
        assertEquals(View.VISIBLE, fresh.btnInstall.getVisibility());
        // The click must start the installer on the activity passed in, which
        // getNextStartedActivity reads back.
        fresh.btnInstall.performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file goes out as a content URI through the app's file provider, with
        // download/new.apk as its path.
        assertEquals("content://com.talrotia.gameclubandroid.fileprovider/download/new.apk", install.getData().toString());
        // Rebinding the same holder to the installed row must hide the button again, since holders
        // are reused across rows.
        adapter.onBindViewHolder(fresh, 1);
        assertEquals(View.GONE, fresh.btnInstall.getVisibility());

        // removeItem is called on a holder but acts on the position given, not on the row the
        // holder now shows.
        fresh.removeItem(0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/new.apk").exists());
        assertEquals(1, adapter.getItemCount());
        // items is the adapter's own list, so the removal shows here: the installed row moves to
        // index 0 and its file stays.
        assertEquals("installed.apk", items.get(0).name);
        assertTrue(new File(items.get(0).path).exists());
    }
}
