/*
 * Loads the emoji collector file line by line, turning each non-empty line from JSON into an
 * EmotionEntity, and wraps the list in a page set with grid values 2 and 4. A missing or
 * unreadable file gives an empty or partial list instead of an exception.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.util.GsonUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParseEmotionDataUtils {
    
    public static EmotionPageSetEntity<EmotionEntity> parseEmotionCollectorPageSetEntity(Context context) {
        EmotionPageSetEntity.Builder<EmotionEntity> entiity = new EmotionPageSetEntity.Builder<>();
        List<EmotionEntity> emoticonList = parseEmotionsInCollector(context);
        entiity.setEmoticonList(emoticonList);
        // setLine's return value is what setRow is called on, so both values land on the same
        // builder before the entity is built.
        entiity.setLine(2).setRow(4);
        return new EmotionPageSetEntity<>(entiity);
    }
    
    public static List<EmotionEntity> parseEmotionsInCollector(Context context) {
        List<EmotionEntity> emoticonList = new ArrayList<>();
        try {
            FileReader fileReader = new FileReader(EmotionUtil.getEmotionColletorFileName(context));
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String tmp;
            while ((tmp = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(tmp)) {
                    // Each line is parsed on its own as one JSON object; a line that parses to
                    // null is skipped and reading goes on.
                    EmotionEntity emotionEntity = GsonUtils.fromJson(tmp, EmotionEntity.class);
                    if(emotionEntity != null){
                        emoticonList.add(emotionEntity);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // If the file does not exist, nothing was added and the empty list is returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException partway through, the entities parsed before it are still returned.
        return emoticonList;
    }
    
}
