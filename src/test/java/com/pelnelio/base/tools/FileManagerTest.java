/*
 * Tests the file helpers on Robolectric's shadowed external storage. Text written under a folder
 * of the storage root can be appended to, replaced and read back. The delete call empties a
 * directory tree while keeping its directories. Nothing is written or read while storage is
 * reported as removed.
 */
package com.pelnelio.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	@Test
	public void writesAppendsReplacesAndReadsUnderTheStorageRoot() throws Exception {
		// The storage state is set explicitly because the writability check and the root path
		// depend on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(SDCardTool.isSDCardWritable());
		String root = SDCardTool.getSdCardPath();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), root);

		FileManager.writeStringToSDCard("/game", "guest.txt", "ab", false);
		// With the last argument false the text is appended, and the read-back is expected without
		// the line break, so "ab" then "c\nd" reads as "abcd".
		FileManager.writeStringToSDCard("/game", "guest.txt", "c\nd", false);
		assertEquals("abcd", FileManager.readStringFromSDCard("/game", "guest.txt"));
		assertTrue(SDCardTool.isFileExistedInSDCard("/game/guest.txt"));

		// With true the file's contents are replaced.
		FileManager.writeStringToSDCard("/game", "guest.txt", "x", true);
		assertEquals("x", FileManager.readStringFromSDCard("/game", "guest.txt"));
		// A missing file reads as "" while storage is mounted, but as null once storage is
		// removed, as the last test shows.
		assertEquals("", FileManager.readStringFromSDCard("/game", "none.txt"));

		// mkdir makes only the last level
		assertFalse(FileManager.isFolderExists(root + "/a/b"));
		assertFalse(SDCardTool.isFolderExists(root + "/a/b"));
		FileManager.writeStringToSDCard("/a/b", "f.txt", "x", false);
		// Because /a does not exist, the write into /a/b is expected to create no file.
		assertFalse(new File(root + "/a/b/f.txt").exists());
	}

	@Test
	public void deleteEmptiesTheDirectoryAndKeepsIt() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "cache");
		File sub = new File(dir, "sub");
		sub.mkdirs();
		new File(dir, "a.png").createNewFile();
		new File(sub, "b.png").createNewFile();

		// A JSON without a Directory key is expected to delete nothing.
		FileManager.delete(new JSONObject());
		assertTrue(new File(dir, "a.png").exists());

		FileManager.delete(new JSONObject().put("Directory", dir.getPath()));
		// Files are removed recursively but the sub-directory stays, so the top directory still
		// lists exactly one entry.
		assertTrue(sub.isDirectory());
		assertEquals(0, sub.list().length);
		assertEquals(1, dir.list().length);
	}

	@Test
	public void nothingIsWrittenOrReadWhenStorageIsRemoved() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		assertFalse(SDCardTool.isSDCardWritable());
		assertNull(SDCardTool.getSdCardPath());
		FileManager.writeStringToSDCard("/game", "guest.txt", "ab", false);
		assertNull(FileManager.readStringFromSDCard("/game", "guest.txt"));
		// Not even the game folder is created while storage is removed.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "game").exists());
	}
}
