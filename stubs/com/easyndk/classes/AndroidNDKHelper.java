// Stand-in for the game's native (C++) side, which receives the tools' messages through JNI.
// It prints each message and keeps them in order for the start and the tests to read.
package com.easyndk.classes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AndroidNDKHelper {

	public static class Message {
		public final String name;
		public final JSONObject params;

		Message(String name, JSONObject params) {
			this.name = name;
			this.params = params;
		}
	}

	public static final List<Message> sent = new ArrayList<Message>();

	public static void SendMessageWithParameters(String name, JSONObject params) {
		System.out.println("native side <- " + name + " " + params);
		sent.add(new Message(name, params));
	}
}
