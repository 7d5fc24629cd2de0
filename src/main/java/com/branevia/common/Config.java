/*
 * Static configuration lookup for the whole program, shared by every caller through one
 * CompositeConfiguration built once when the class loads. Each getter hands its key straight to
 * that composite, which searches its sources in the order they were added.
 */
package com.branevia.common;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

/**
 * 系统配置: config.properties on the class path. A system property of the same name (-Dkey=value)
 * takes the place of the file's value.
 */
public class Config {
	/**
	 * The two sources are added below, and their order sets precedence: the first source that
	 * holds a key wins.
	 */
	private static CompositeConfiguration config = new CompositeConfiguration();

	static {
		config.addConfiguration(new SystemConfiguration());
		try {
			// Loads config.properties from the class path. If loading fails, only system
			// properties remain, so lookups return null or the supplied default.
			config.addConfiguration(new PropertiesConfiguration("config.properties"));
		} catch (Exception e) {
			Logger.write("读取config.properties失败", e);
		}
	}

	public static String getString(String key) {
		return config.getString(key);
	}

	public static String getString(String key, String defaultValue) {
		return config.getString(key, defaultValue);
	}

	/**
	 * With no default, Commons Configuration throws NoSuchElementException when the key is absent.
	 */
	public static int getInt(String key) {
		return config.getInt(key);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return config.getBoolean(key, defaultValue);
	}

	/**
	 * Values separated by commas come back as separate elements.
	 */
	public static String[] getStringArray(String key) {
		return config.getStringArray(key);
	}

	public static Configuration subset(String prefix) {
		return config.subset(prefix);
	}
}
