/*
 * Walks MediaCodecList and keeps one entry for each encoder type that matches the MIME type,
 * ignoring case. Entries are in list order and carry their colour formats; an empty array means no
 * such encoder.
 */
package com.galmeto.engine.push;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's encoders of a MIME type, each with the colour formats it takes.
 */
final class CodecSelector {
	static final String MIME_TYPE = "video/avc";

	/**
	 * Name and colour formats of one encoder for one type.
	 */
	static final class CodecInfo {
		String name;
		int[] colorFormats;
	}

	@SuppressWarnings("deprecation")
	static CodecInfo[] selectCodecs(String mimeType) {
		List<CodecInfo> found = new ArrayList<CodecInfo>();
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase(mimeType)) {
					CodecInfo codec = new CodecInfo();
					codec.name = info.getName();
					codec.colorFormats = info.getCapabilitiesForType(type).colorFormats;
					found.add(codec);
				}
			}
		}
		return found.toArray(new CodecInfo[found.size()]);
	}
}
