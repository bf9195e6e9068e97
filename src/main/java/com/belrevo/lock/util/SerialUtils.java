/*
 * Stores objects in files with Java serialization and reads them back: saveObject overwrites the
 * file and only prints failures, and loadObject gives null on any failure. A missing or unreadable
 * file therefore reads as nothing stored.
 */
package com.belrevo.lock.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerialUtils {

	/**
	 * The object and everything it references must be Serializable, or the write fails and is only
	 * printed.
	 */
	public static void saveObject(Object obj, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object stored at path, or null when the file is missing or unreadable.
	 */
	public static Object loadObject(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
