// Stand-in for the LinkedME link SDK: what a link is made from.
package com.microquation.linkedme.android.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkProperties {
	/**
	 * Channel, feature, stage and tags are never read, so unlike in LinkedME they shape no link.
	 */
	private String channel;
	private String feature;
	private String stage;
	private String h5Url;
	private final List<String> tags = new ArrayList<String>();
	private final Map<String, String> controlParameters = new LinkedHashMap<String, String>();

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public String getH5Url() {
		return h5Url;
	}

	public void addControlParameter(String key, String value) {
		controlParameters.put(key, value);
	}

	public Map<String, String> getControlParameters() {
		return controlParameters;
	}
}
