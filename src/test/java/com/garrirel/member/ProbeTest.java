package com.garrirel.member;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void probe() throws Exception {
		File glide = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
		glide.mkdirs();
		new File(glide, "cached.0").createNewFile();
		final com.bumptech.glide.Glide g = com.bumptech.glide.Glide.get(RuntimeEnvironment.getApplication()); Thread t = new Thread(() -> { try { g.clearDiskCache(); } catch (Throwable e) { e.printStackTrace(System.out); } }); t.start(); t.join();
		System.out.println("DBG " + java.util.Arrays.toString(glide.list()));
	}
}
