/*
 * Opens assets through a file descriptor and sends result codes with payloads to an executor as
 * ResultTask runs. The constructor stores the executor, a fallback listener, the asset path and
 * the cache directory, and picks a signature byte array from the running API level.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader {
	public DataBlock[] blocks;
	public byte[] hash;

	public final Executor executor;
	public final ResultListener fallback;
	public final String assetPath;
	public final File cacheDir;
	public final byte[] signature;
	public boolean initialized = false;

	public AssetLoader(final AssetManager assetMgr, final Executor exec, final ResultListener fallback, final String path, final File cacheDir) {
		executor = exec;
		this.fallback = fallback;
		assetPath = path;

		this.cacheDir = cacheDir;
		final byte[] sig;
		// API 31 and above share one array, 28 to 30 share another, 26 and 27 each have their own,
		// and anything below 26 leaves signature null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) sig = AtomicHelper.SIG_31; else switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.O: sig = AtomicHelper.SIG_26; break;
			case Build.VERSION_CODES.O_MR1: sig = AtomicHelper.SIG_27; break;
			case Build.VERSION_CODES.P: case Build.VERSION_CODES.Q: case Build.VERSION_CODES.R: sig = AtomicHelper.SIG_28; break;
			default: sig = null;
		}
		signature = sig;
	}

	/**
	 * Returns null when the asset can't be opened this way, so callers must check for null; the
	 * fallback is told only when the exception message mentions compression.
	 */
	public final FileInputStream openAsset(final AssetManager assetMgr, final String name) throws IOException {
		try {
			return assetMgr.openFd(name).createInputStream();
		} catch (FileNotFoundException e) {
			String message = e.getMessage();
			// Compressed assets cannot be opened through a file descriptor
			if (message != null && message.contains("compressed")) fallback.onEvent(5, null); // 5: the profile asset is compressed
			return null;
		}
	}

	public final void postResult(final int code, final Serializable data) {
		executor.execute(new ResultTask(this, code, data));
	}
}
