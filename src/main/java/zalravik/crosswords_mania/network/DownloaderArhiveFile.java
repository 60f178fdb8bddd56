package zalravik.crosswords_mania.network;

import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a zip into crosswordsDir, unpacks it into a folder named after the archive, then
 * deletes the archive, reporting progress along the way.
 */
public class DownloaderArhiveFile {

	private String unZipPath;
	private String fileName;
	private String zipFilePath;
	private int startProgress;
	private  int endProgressDownload = 90;

	private MainDataManager.IDowloadSetProgress progress;

	public static String getFileName(String url) {
		String[] wds = url.split("/");
		return wds[wds.length - 1];
	}

	public static String getFolderName(String url) {
		// Keeps the text before the first ".zip"; for "a/b/set1.zip" the folder is "set1".
		return getFileName(url).split("\\.zip")[0];
	}

	public static String getUnzipPath(String url) {
		return SmappsScanwords.crosswordsDir.getPath() + "/"
				+ getFolderName(url);

	}

	/**
	 * An exception while unpacking deletes the archive and the partly unpacked folder and is
	 * thrown on to the caller.
	 */
	private void unzip() throws Exception {
		Log.d("ANDRO_ASYNC", "unzip");
		File createDir = new File(unZipPath);
		if (!createDir.exists())
			createDir.mkdir();
		ZipInputStream zipStream = null;
		FileOutputStream fileOutputStream = null;
		try {

			FileInputStream fis = new FileInputStream(zipFilePath);
			zipStream = new ZipInputStream(
					new BufferedInputStream(fis));
			ZipEntry zEntry = null;

			while ((zEntry = zipStream.getNextEntry()) != null) {
				ByteArrayOutputStream fout = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int len = 0;

				String filePath = zEntry.getName();
				// skip entries that would be written outside the target folder
				File outFile = new File(unZipPath, filePath);
				// The trailing separator keeps a sibling such as "set1x" from passing as inside
				// "set1".
				if (!outFile.getCanonicalPath().startsWith(createDir.getCanonicalPath() + File.separator)) {
					zipStream.closeEntry();
					continue;
				}
				// A folder entry is only created; a file's folders are created before it is written.
				if (zEntry.isDirectory()) {
					outFile.mkdirs();
					zipStream.closeEntry();
					continue;
				}
				outFile.getParentFile().mkdirs();
				Log.d("ANDRO_ASYNC", "unzip " + unZipPath + "/"
						+ filePath);
				fileOutputStream = new FileOutputStream(unZipPath + "/"
						+ filePath);
				while ((len = zipStream.read(buffer)) != -1) {
					fout.write(buffer, 0, len);
					// Each chunk is copied through fout and written at once, so fout never holds
					// more than one buffer.
					fileOutputStream.write(fout.toByteArray());
					fout.reset();
				}
				fileOutputStream.close();

				zipStream.closeEntry();
			}

			zipStream.close();
			new File(zipFilePath).delete();
		} catch (Exception e) {

			File f = new File(unZipPath);
			if (f.exists())
				SmappsScanwords.deleteContents(f, false);
			new File(zipFilePath).delete();
			throw e;
		} catch (Throwable e) {
			new File(zipFilePath).delete();
		} finally {
			if (fileOutputStream != null)
				fileOutputStream.close();
			if (zipStream != null)
				zipStream.close();
		}
	}

	public void dowload(URL url, String localPath) throws Exception {
		if (localPath == null) {
			Log.v("", " dowload  " + localPath);
			throw new Exception();
		}

		fileName = getFileName(localPath);
		unZipPath = getUnzipPath(localPath);
		new File(unZipPath).exists();
		int count;

		Log.v("ANDRO_ASYNC", "fileName of file: " + url);
		URLConnection conection = url.openConnection();
		conection.connect();
		int lenghtOfFile = conection.getContentLength();
		Log.v("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

		InputStream input = new BufferedInputStream(url.openStream());
		Log.v("ANDRO_ASYNC", "input " + input);
		zipFilePath = SmappsScanwords.crosswordsDir.getPath()
				+ "/" + fileName;
		Log.v("ANDRO_ASYNC", "fileName " + fileName);
		Log.v("ANDRO_ASYNC", "zipFilePath " + zipFilePath);
		Log.v("ANDRO_ASYNC", "unZipPath " + unZipPath);
		OutputStream output = new FileOutputStream(zipFilePath);
		Log.v("ANDRO_ASYNC", "input file: " + input + " output file = "
				+ output);
		byte data[] = new byte[1024];
		long total = 0;

		try {
			while ((count = input.read(data)) != -1) {
				total += count;

				if (progress != null && lenghtOfFile > 0) {
					// Maps bytes read onto startProgress..endProgressDownload. Example: start 10, end
					// 90, half the file read gives 10 + 50 * 80 / 100 = 50. With an unknown length
					// (-1) or 0 no progress is reported until the end.
					int pr = (int) (startProgress + Math.round(100 * total)
							/ lenghtOfFile * (endProgressDownload - startProgress) / 100);
					progress.onProgress(pr);

				}

				output.write(data, 0, count);

			}

			output.flush();
		} finally {
			// closing streams
			output.close();
			input.close();
		}
		// Unzip runs only after both streams are closed, so the whole archive is on disk; a failed
		// unzip throws, so 100 is sent only for an unpacked archive.
		unzip();

		if (progress != null)
			progress.onProgress(100);
	}

	/**
	 * startProgress is the percentage the download bar begins at; download covers up to 90 and
	 * unzip completion reports 100.
	 */
	public void setProgress(MainDataManager.IDowloadSetProgress progress, int startProgress) {
		this.progress = progress;
		this.startProgress = startProgress;

	}
}
