/*
 * Deletes directory contents and turns an unpacked book directory into a cached cntdata.txt
 * description. loadContentInfo reads the first .ttx and .prop files, an optional searchtext.xml
 * and the required .convert_info JSON, then fills a ContentInfo and writes it wrapped as
 * BBAppGetCntntOK(...). extractImageSources pulls t-img src values out of the .ttx text to count
 * the pages.
 */
package jp.co.gartevex.binb.app.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileUtil {

	/**
	 * Removes everything inside file but leaves file itself in place. Every exception is
	 * swallowed, including the NullPointerException raised when file is not a listable directory.
	 */
	public static void deleteRecursively(File file) {

		try {
			deleteAll(file.listFiles());
		} catch (Exception e) {
		}
	}

	public static void deleteAll(File[] children) {
		// Recursing before delete means each directory is already empty when File.delete runs on
		// it. Delete failures are ignored.
		for (File child : children) {
			if (child.isDirectory()) {
				deleteAll(child.listFiles());
			}
			child.delete();
		}
	}

	/**
	 * Returns -1 when the directory, a .ttx, a .prop or .convert_info is missing, or when the JSON
	 * lacks a required key. Returns 0 when cntdata.txt already exists in cntntDir, even if output
	 * would go to convertInfoOutDir. Otherwise it returns the page count. imgSrc receives the
	 * first image sources and must have room for them.
	 */
	static int loadContentInfo(String cntntDir, boolean loadAll, String convertInfoOutDir, String[] imgSrc) {

		File baseDir = new File(cntntDir);
		if (!baseDir.exists()) {
			return -1;
		}
		File cntdataFile = new File(baseDir, "cntdata.txt");
		if (cntdataFile.exists()) {
			return 0;
		}

		ContentInfo cntntAdapter = new ContentInfo();
		cntntAdapter.sbcVersion = "1.6.000";
		cntntAdapter.result = 1;

		File[] files = baseDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File file, String name) {
				// Matches on the text after the last dot, so "book.ttx" passes and "book.ttx.bak"
				// does not. Which match ends up as files[0] depends on listFiles order.
				String sp[] = name.split("\\.");
				if (sp[sp.length - 1].equals("ttx")) {
					return true;
				}
				return false;
			}
		});
		FileInputStream iStream = null;
		if (files != null && files.length >= 1) {
			try {
				iStream = new FileInputStream(files[0]);
				byte[] buf = new byte[(int) files[0].length()];
				iStream.read(buf);
				cntntAdapter.ttx = new String(buf, "UTF-8");
				iStream.close();
			} catch (IOException e) {
				if (iStream != null) {
					try {
						iStream.close();
					} catch (IOException e1) {
					}
				}
			}
		} else {
			return -1;
		}

		// Extraction stops at imgSrc.length sources, so a 10-slot array with 40 t-img tags gives
		// pages = 10.
		String[] _imgSrc = extractImageSources(cntntAdapter.ttx, imgSrc.length);
		for (int i = 0, n = _imgSrc.length; i < n; i++) {
			imgSrc[i] = _imgSrc[i];
		}
		int pages = _imgSrc.length;

		files = baseDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File file, String name) {
				String sp[] = name.split("\\.");
				if (sp[sp.length - 1].equals("prop")) {
					return true;
				}
				return false;
			}
		});
		if (files != null && files.length >= 1) {
			try {
				iStream = new FileInputStream(files[0]);
				byte[] buf = new byte[(int) files[0].length()];
				iStream.read(buf);
				cntntAdapter.prop = new String(buf, "UTF-8");
				iStream.close();
			} catch (IOException e) {
				if (iStream != null) {
					try {
						iStream.close();
					} catch (IOException e1) {
					}
				}
			}
		} else {
			return -1;
		}

		File searchFile = new File(cntntDir, "searchtext.xml");
		if (searchFile.exists()) {
			try {
				iStream = new FileInputStream(searchFile);
				byte[] buf = new byte[(int) searchFile.length()];
				iStream.read(buf);
				cntntAdapter.searchData = new String(buf, "UTF-8");
				iStream.close();
			} catch (IOException e) {
				if (iStream != null) {
					try {
						iStream.close();
					} catch (IOException e1) {
					}
				}
			}
		}

		File convertInfoFile = new File(baseDir, ".convert_info");
		if (!convertInfoFile.exists()) {
			return -1;
		}

		String convertInfo = "";
		try {
			iStream = new FileInputStream(convertInfoFile);
			byte[] buf = new byte[(int) convertInfoFile.length()];
			iStream.read(buf);
			convertInfo = new String(buf, "UTF-8");
			iStream.close();
			JSONObject jobject = new JSONObject(convertInfo);
			cntntAdapter.converterType = jobject.getString("NameShort");
			cntntAdapter.converterVersion = jobject.getString("Version");
			cntntAdapter.contentDate = jobject.getString("RegistDate");
			cntntAdapter.necImageSize = jobject.getInt("NecImageSize");
			cntntAdapter.necImageCount = jobject.getInt("NecImageCnt");
			cntntAdapter.smlImageSizeHq = jobject.getInt("SmlImageSizeHQ");
			cntntAdapter.smlImageSizeLq = jobject.getInt("SmlImageSizeLQ");
			cntntAdapter.smlImageCount = jobject.getInt("SmlImageCnt");

			if (jobject.has("IsTateyomi")) {
				cntntAdapter.isTateyomi = jobject.getBoolean("IsTateyomi");
			}

			if (jobject.has("ImageClass")) {
				try {
					cntntAdapter.imageClass = jobject.getInt("ImageClass");
				} catch (JSONException conE) {
				}
			}

			convertInfo = "BBAppGetCntntOK(" + cntntAdapter.toString() + ")";
		} catch (IOException e) {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e1) {
				}
			}
			// A read failure here is not fatal: an empty cntdata.txt is still written and the page
			// count returned. Malformed JSON or a missing required key instead returns -1 and
			// writes nothing.
			convertInfo = "";
		} catch (JSONException jsonE) {
			return -1;
		}

		FileOutputStream ofStream = null;
		OutputStreamWriter writer = null;
		try {
			File outFile;
			if (convertInfoOutDir != null) {
				outFile = new File(convertInfoOutDir, "cntdata.txt");
			} else {
				outFile = cntdataFile;
			}
			ofStream = new FileOutputStream(outFile);
			writer = new OutputStreamWriter(ofStream, "UTF-8");
			writer.write(convertInfo, 0, convertInfo.length());
			writer.close();
			ofStream.close();
		} catch (IOException ioException) {
			try {
				if (writer != null) {
					writer.close();
				}
				if (ofStream != null) {
					ofStream.close();
				}
			} catch (IOException e) {
			}
		}

		return pages;
	}

	/**
	 * Collects the src values of <t-img ...> tags in document order and stops after ahead results.
	 * An ahead of 0 or less never equals the list size, so every match is returned. "." does not
	 * cross line breaks, so the tag and its src must share a line.
	 */
	static String[] extractImageSources(String doc, int ahead) {

		List<String> srcs = new ArrayList<String>();

		Pattern p = Pattern.compile("<t-img.+?src=\"(.+?)\"");
		String src = "";
		Matcher m = p.matcher(doc);

		while (m.find()) {
			src = m.group(1);
			srcs.add(src);

			if (srcs.size() == ahead) {
				break;
			}
		}

		return srcs.toArray(new String[srcs.size()]);
	}
}
