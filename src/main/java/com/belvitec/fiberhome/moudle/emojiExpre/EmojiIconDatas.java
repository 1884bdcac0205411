/*
 * Fixed table of built-in emoji that pairs text codes with drawables by array index. The pairs are
 * copied lazily into one shared static list. getDefaultEmojiData fills that list itself on first
 * use, so the context argument is not needed and may be null.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;

import com.belvitec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置 emoji：文字代码（如"[微笑]"）与图片一一对应，发送时以文字代码传输
 */
public class EmojiIconDatas {

    /**
     * A code and its drawable. EmojiUtils matches emojiName exactly against bracketed text.
     */
    public static class EmojiIcon {
        public String emojiName;
        public int emojiIconId;

        public EmojiIcon(String emojiName, int emojiIconId) {
            this.emojiName = emojiName;
            this.emojiIconId = emojiIconId;
        }
    }

    /**
     * NAMES[i] pairs with ICONS[i]. Both arrays must keep the same length and order, because the
     * loop runs over NAMES.length.
     */
    private static final String[] NAMES = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]",
            "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]",
            "[冷汗]", "[抓狂]", "[吐]"};
    private static final int[] ICONS = {R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03,
            R.drawable.emoji_04, R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
            R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13,
            R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18,
            R.drawable.emoji_19, R.drawable.emoji_20};

    private static final List<EmojiIcon> sDefaultEmojis = new ArrayList<>();

    public static synchronized void initDefaultEmojiDatas(Context context) {
        // The isEmpty check makes later calls do nothing. The synchronized method stops two first
        // calls from filling the list twice.
        if (sDefaultEmojis.isEmpty()) {
            for (int i = 0; i < NAMES.length; i++) {
                sDefaultEmojis.add(new EmojiIcon(NAMES[i], ICONS[i]));
            }
        }
    }

    public static List<EmojiIcon> getDefaultEmojiData() {
        initDefaultEmojiDatas(null);
        // The returned list is the shared mutable one. EmojiIconGridFragment copies it before
        // appending its delete cell.
        return sDefaultEmojis;
    }
}
