/*
 * Loads properties files from the classpath and reads from Properties objects. It can extract a
 * prefixed subset with the prefix stripped, and fetch values that must be present and non-empty.
 */
package com.mimetro.touch.utils;

import com.mimetro.touch.utils.exceptions.MissingRequiredPropertyException;
import com.mimetro.touch.utils.exceptions.PropertyLoaderException;
import com.google.common.base.Strings;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUtils {

	private static final Logger LOG = LoggerFactory.getLogger(PropertyUtils.class);

	private PropertyUtils(){

    }

	/**
	 * Extract some properties from with specified preffix
	 * 
	 * @param preffix
	 *            prefiix which should ends with .
	 * @return subset of properties with specified preffix and preffix part cut off
	 */
	public static Properties getSubProperties(String preffix, Properties properties) {
		if (!preffix.endsWith(".")) {
			throw new IllegalArgumentException("preffix should end with .");
		}
		Properties subProperties = new Properties();

		// Only string keys are scanned. For example, the prefix "db." with keys "db.url" and
		// "app.name" yields only "url", with the same value.
		properties.stringPropertyNames().stream().filter(key -> key.startsWith(preffix)).forEach(key -> {
			subProperties.put(key.substring(preffix.length()), properties.get(key));
		});

		return subProperties;
	}

	public static String getRequiredProperty(Properties properties, String propertyName) {
		String value = properties.getProperty(propertyName);
		// An empty value is treated the same as a missing one.
		if (Strings.isNullOrEmpty(value)) {
			throw new MissingRequiredPropertyException("Missing required property " + propertyName);
		}

		return value;
	}

	public static Properties loadProperties(String propertyFileName) {
		LOG.info("Loading properties from {}", propertyFileName);
		// Resources.getResource throws IllegalArgumentException when the file is not on the
		// classpath, and the first catch turns this into PropertyLoaderException.
		// Try-with-resources closes the stream either way.
		try (InputStream istream = Resources.asByteSource(Resources.getResource(propertyFileName)).openStream()) {
			Properties properties = new Properties();
			properties.load(istream);
			return properties;
		} catch (IllegalArgumentException e) {
			LOG.error("Property file {} not found on classpath", propertyFileName, e);
			throw new PropertyLoaderException("Property file " + propertyFileName + " is not found on classpath");
		} catch (IOException e) {
			throw new PropertyLoaderException("Unable to load property file " + propertyFileName, e);
		}
	}

}
