/*
 * Keeps the startup images in memory and on disk as a properties file, one numbered group of keys
 * per image. The single instance loads the file once when first asked for; every add, update and
 * remove changes the list and then rewrites the whole file.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.model.AppConfig;
import com.welmerex.xloc.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;

/** The startup images known on the device, kept across starts in data/welcomeimages.properties. */
public class WelcomeImageStore {
	private static WelcomeImageStore instance;
	private final ArrayList<WelcomeImage> images = new ArrayList<>();
	private final File file;

	private WelcomeImageStore(File file) {
		this.file = file;
		Properties p = new Properties();
		// A missing or unreadable file leaves the store empty.
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				Logger.debug("welcome images not read: " + e);
			}
		}
		// Reading stops at the first index without an id, so entries must be numbered from 0
		// without gaps, as save writes them.
		for (int i = 0; p.getProperty(i + ".id") != null; i++) {
			WelcomeImage image = new WelcomeImage();
			image.id = p.getProperty(i + ".id");
			image.startTime = p.getProperty(i + ".start");
			image.endTime = p.getProperty(i + ".end");
			image.configTime = p.getProperty(i + ".config");
			image.msg = p.getProperty(i + ".msg");
			image.url = p.getProperty(i + ".url");
			image.localPath = p.getProperty(i + ".path");
			images.add(image);
		}
	}

	public static synchronized WelcomeImageStore getInstance() {
		if (instance == null) {
			instance = new WelcomeImageStore(new File(AppConfig.getRootPath() + "data/welcomeimages.properties"));
		}
		return instance;
	}

	/** A copy: the caller may remove entries while it walks the list. */
	public ArrayList getAll() {
		return new ArrayList<>(images);
	}

	public WelcomeImage find(String id) {
		for (WelcomeImage image : images) {
			// Returns the first match; Objects.equals lets a null id match an image whose id is
			// null.
			if (Objects.equals(image.id, id)) {
				return image;
			}
		}
		return null;
	}

	/** Stamps the image's config time with now when it has none. */
	public void add(WelcomeImage image) {
		if (image.configTime == null || image.configTime.length() == 0) {
			// Year, month, day, hour, minute and second as fixed-width digits, so stamps compare
			// as text in time order.
			image.configTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		}
		images.add(image);
		save();
	}

	public void update(WelcomeImage image) {
		for (int i = 0; i < images.size(); i++) {
			// Every entry with that id is replaced; when none matches nothing is added, though the
			// file is still rewritten.
			if (Objects.equals(images.get(i).id, image.id)) {
				images.set(i, image);
			}
		}
		save();
	}

	public void remove(String id) {
		// Walks backwards so removing an entry doesn't shift the next one past the index.
		for (int i = images.size() - 1; i >= 0; i--) {
			if (Objects.equals(images.get(i).id, id)) {
				images.remove(i);
			}
		}
		save();
	}

	private void save() {
		Properties p = new Properties();
		for (int i = 0; i < images.size(); i++) {
			WelcomeImage image = images.get(i);
			// Null fields are written as empty text, so after a reload they read back as empty
			// strings, not null.
			p.setProperty(i + ".id", text(image.id));
			p.setProperty(i + ".start", text(image.startTime));
			p.setProperty(i + ".end", text(image.endTime));
			p.setProperty(i + ".config", text(image.configTime));
			p.setProperty(i + ".msg", text(image.msg));
			p.setProperty(i + ".url", text(image.url));
			p.setProperty(i + ".path", text(image.localPath));
		}
		// The folder is made if missing; a failed write is only logged, and the list in memory
		// stays changed.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		} catch (IOException e) {
			Logger.debug("welcome images not saved: " + e);
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
