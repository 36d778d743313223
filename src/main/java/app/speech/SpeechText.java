/*
 * Prepares text for a speech synthesizer: setVoiceParams stores a bracketed tag prefix in the
 * static voiceTags, tagWithCode adds a voice tag to that prefix, splitText cuts long text into
 * chunks at spaces or punctuation, and withRandomPrefix sometimes puts a fixed sentence in front.
 * voiceTags is shared by all callers, so tagWithCode reflects whichever setVoiceParams call ran
 * last.
 */
package app.speech;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.log.Logger;

public class SpeechText {

	private static String voiceTags = "";

	/**
	 * 设置合成音参数
	 */
	public static void setVoiceParams(int englishVoiceName, int readDigit, int speakStyle, int readWord) {
		// Example: (0, 5, 1, 2) gives "[g1][n5][f1][h2]"; English voice 0 leaves out the [me] tag.
		StringBuilder sb = new StringBuilder("[g1]");
		if (englishVoiceName != 0) {
			sb.append("[me"+englishVoiceName+"]");
			Logger.debug("english voiceName:%d", englishVoiceName);
		}
		sb.append("[n"+readDigit+"]").append("[f"+speakStyle+"]");
		sb.append("[h"+readWord+"]");
		voiceTags = sb.toString();
	}

	/**
	 * 以 50 为零点线性换算：value * 32760 / 50 - 32760
	 */
	public static int scaleValue(int value) {
		// Multiplying before dividing keeps integer precision: 50 gives 0, 25 gives 16380 - 32760
		// = -16380, and 100 gives 32760.
		return 32760 * value / 50 - 32760;
	}

	public static String tagWithCode(int voiceName) {
		String mcTags = "[mc" + voiceName + "]";
		// Any "me" in voiceTags counts, which a nonzero English voice sets; in that case [me20] is
		// never added.
		if (voiceTags.indexOf("me") >= 0) {
			return voiceTags + mcTags;

		} else if ((voiceName == 3) || (voiceName == 54) || (voiceName == 55)) {
			return voiceTags + mcTags + "[me20]";

		} else {
			// Same result as the first branch: the stored tags followed by the voice tag.
			return voiceTags + "[mc"+voiceName+"]";
		}
	}

	/**
	 * 分割长文本
	 * @param text 给定要分割的文本
	 * @param len 每段文本的最大长度
	 * @return 返回分割的文本块列表
	 */
	public static List<String> splitText(String text, int len) {
		List<String> list = new ArrayList<>();
		// Null or empty text gives an empty list; text no longer than len is returned whole as one
		// item.
		if (TextUtils.isEmpty(text)) {
			return list;
		}
		int tLen = text.length();
		if (tLen > len) {
			int s = 0, e = 0;
			String delim = "[ \u3000，：；。！、《》（）”？]+";
			Matcher matcher = Pattern.compile(delim).matcher(text);
			// With len 4 and "ab，cdef，g": the first comma ends at 3, so e = 3; the second ends at
			// 8, past s + 4, so "ab，" is added and s = 3; the tail loop then cuts "cdef" and the
			// last step adds "，g".
			while (matcher.find()) {
				int end = matcher.end();
				if (end - s <= len) {
					// 记下最近一个不超长的分割位置
					e = end;
					continue;
				}
				// 按照一定的分割符，试图拆分成更小段落
				if (e > s) { // 还能找到分割符
					list.add(TextUtils.substring(text, s, e));
				} else {
					// 如果找不到分割符，按照长度要求，直接拆分
					e = s + len;
					list.add(TextUtils.substring(text, s, e));
				}
				s = e;
			}
			// 剩下的文本再行处理
			while (tLen - s > len) {
				// 分割出一段太长的文本
				e = s + len;
				list.add(TextUtils.substring(text, s, e));
				s = e;
			}
			if (s < tLen) {
				list.add(text.substring(s));
			}
		} else {
			list.add(text);
		}
		return list;
	}

	public static String withRandomPrefix(String speechText) {
		// Math.random() is below 1, so the cast yields 0 to 9; three of those ten values add a
		// prefix, about 30% of calls.
		switch ((int)(Math.random() * 10)) {
			case 3:
				return "回声语音，更快的语音。" + speechText;
			case 6:
				return "回声语音，有你更精彩。" + speechText;
			case 9:
				return "注册回声软件请使用回声用户系统。" + speechText;
		}
		return speechText;
	}
}
