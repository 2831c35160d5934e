package com.nornetia.gameplus.local;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 最近登录的三个帐号名 (one per line in a file under Config.FILE_LOCAL)
 *
 */
public class UserPromptStorage {

	private static final File FILE_USER_PROMPT = new File(Config.FILE_LOCAL, "userprompt");

	public static class UserPrompt {

		public String firstUser;

		public String secondUser;

		public String thirdUser;

	}

	/**
	 * The stored names, each non-null ("" when not set); null when nothing is stored.
	 */
	public static UserPrompt restore() {
		if (!FILE_USER_PROMPT.exists()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(FILE_USER_PROMPT), "UTF-8"));
			UserPrompt prompt = new UserPrompt();
			prompt.firstUser = orEmpty(reader.readLine());
			prompt.secondUser = orEmpty(reader.readLine());
			prompt.thirdUser = orEmpty(reader.readLine());
			return prompt;
		} catch (IOException e) {
			LogDebugger.exception(e.getMessage(), e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Stores the three names, newest first; a null name is stored as "".
	 */
	public static void store(String first, String second, String third) {
		FILE_USER_PROMPT.getParentFile().mkdirs();
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(FILE_USER_PROMPT), "UTF-8");
			writer.write(orEmpty(first) + "\n" + orEmpty(second) + "\n" + orEmpty(third) + "\n");
		} catch (IOException e) {
			LogDebugger.exception(e.getMessage(), e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String orEmpty(String name) {
		return name == null ? "" : name;
	}

}
