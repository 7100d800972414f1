/*
 * A FrameLayout that shows 28 emotion icons on a two-page ViewPager and turns bracketed codes such
 * as "[GOOD]" in text into images. Tapping an icon sends its index, drawable resource and code to
 * the EmotionViewListener. A delete button on either page calls clickDelete. Two static maps link
 * each index to a code and each code to a drawable. The static setEditText uses the same maps to
 * add image spans, and it loads "[LEVEL_n]" badges asynchronously. checkLastIsEmotion removes a
 * code the user has typed up to its final bracket. A listener must be set before any tap, because
 * both click paths call it directly.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionView extends FrameLayout implements View.OnClickListener{
	private Context context;
	/**
	 * The array index is the position reported to the listener and the key into emotionsResKey;
	 * init fills all 28 slots before listeners are attached.
	 */
	private ImageView[] emotions = new ImageView[28];
	private ViewPager viewPager;
	private EmotionViewListener emotionViewListener;

	public interface EmotionViewListener{
		void clickItem(int position, int res, String source);
		void clickDelete();
	}
	
	public EmotionView(Context context) {
		super(context);
		init(context);
	}

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		
		// The layout is inflated with a null parent, so the XML root's own layout params are
		// dropped and the MATCH_PARENT by WRAP_CONTENT params given here apply.
		addView(LayoutInflater.from(context).inflate(R.layout.common_emotion_layout, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewPager = (ViewPager) this.findViewById(R.id.emotion_vp);
		View view1 = LayoutInflater.from(context).inflate(R.layout.common_emotion_1, null);
		View view2 = LayoutInflater.from(context).inflate(R.layout.common_emotion_2, null);
		
		// Page one supplies indices 0 to 16 and page two supplies 17 to 27. The view ids do not
		// follow the indices: the ids ending in 29, 30 and 31 fill slots 0 to 2.
		emotions[0] = (ImageView) view1.findViewById(R.id.emotion_29);
		emotions[1] = (ImageView) view1.findViewById(R.id.emotion_30);
		emotions[2] = (ImageView) view1.findViewById(R.id.emotion_31);
		emotions[3] = (ImageView) view1.findViewById(R.id.emotion_4);
		emotions[4] = (ImageView) view1.findViewById(R.id.emotion_5);
		emotions[5] = (ImageView) view1.findViewById(R.id.emotion_6);
		emotions[6] = (ImageView) view1.findViewById(R.id.emotion_7);
		emotions[7] = (ImageView) view1.findViewById(R.id.emotion_8);
		emotions[8] = (ImageView) view1.findViewById(R.id.emotion_9);
		emotions[9] = (ImageView) view1.findViewById(R.id.emotion_10);
		emotions[10] = (ImageView) view1.findViewById(R.id.emotion_11);
		emotions[11] = (ImageView) view1.findViewById(R.id.emotion_12);
		emotions[12] = (ImageView) view1.findViewById(R.id.emotion_13);
		emotions[13] = (ImageView) view1.findViewById(R.id.emotion_14);
		emotions[14] = (ImageView) view1.findViewById(R.id.emotion_15);
		emotions[15] = (ImageView) view1.findViewById(R.id.emotion_16);
		emotions[16] = (ImageView) view1.findViewById(R.id.emotion_17);
		
		emotions[17] = (ImageView) view2.findViewById(R.id.emotion_18);
		emotions[18] = (ImageView) view2.findViewById(R.id.emotion_19);
		emotions[19] = (ImageView) view2.findViewById(R.id.emotion_20);
		emotions[20] = (ImageView) view2.findViewById(R.id.emotion_21);
		emotions[21] = (ImageView) view2.findViewById(R.id.emotion_22);
		emotions[22] = (ImageView) view2.findViewById(R.id.emotion_23);
		emotions[23] = (ImageView) view2.findViewById(R.id.emotion_24);
		emotions[24] = (ImageView) view2.findViewById(R.id.emotion_25);
		emotions[25] = (ImageView) view2.findViewById(R.id.emotion_26);
		emotions[26] = (ImageView) view2.findViewById(R.id.emotion_27);
		emotions[27] = (ImageView) view2.findViewById(R.id.emotion_28);
		
		// emotionsResKey is static but is filled here on every construction, so each new view
		// writes the same 28 entries again. Together with emotionsRes it resolves a tap, for
		// example index 3 to "[FIL]" to apk_emotion_4.
		emotionsResKey.put(0, "[GOOD]");
		emotionsResKey.put(1, "[BYE]");
		emotionsResKey.put(2, "[KISS]");
		emotionsResKey.put(3, "[FIL]");
		emotionsResKey.put(4, "[TRICK]");
		emotionsResKey.put(5, "[REVEL]");
		emotionsResKey.put(6, "[EXCITED]");
		emotionsResKey.put(7, "[LAUGH]");
		emotionsResKey.put(8, "[INDECENT]");
		emotionsResKey.put(9, "[BADLUCK]");
		emotionsResKey.put(10, "[DROP]");
		emotionsResKey.put(11, "[GRIEF]");
		emotionsResKey.put(12, "[GRIMACE]");
		emotionsResKey.put(13, "[LAUGHING]");
		emotionsResKey.put(14, "[LOVELY]");
		emotionsResKey.put(15, "[RAGE]");
		emotionsResKey.put(16, "[SCARE]");
		emotionsResKey.put(17, "[SLEEP]");
		emotionsResKey.put(18, "[SHY]");
		emotionsResKey.put(19, "[MOVING]");
		emotionsResKey.put(20, "[DIZZY]");
		emotionsResKey.put(21, "[AWESOME]");
		emotionsResKey.put(22, "[JIONG]");
		emotionsResKey.put(23, "[SNICKER]");
		emotionsResKey.put(24, "[DOUBT]");
		emotionsResKey.put(25, "[GUISE]");
		emotionsResKey.put(26, "[SORRY]");
		emotionsResKey.put(27, "[NOSEBLEED]");
		
		for(int i = 0;i < emotions.length; i++){
			// Tag key 10 stores the slot index, and onClick reads it back with the same key, so
			// the two must stay in step.
			TagHelper.setTag(emotions[i], 10, i);
			emotions[i].setOnClickListener(this);
		}
		view1.findViewById(R.id.emotion_delete_1).setOnClickListener(deleteListener);
		view2.findViewById(R.id.emotion_delete_2).setOnClickListener(deleteListener);
		
		List<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new ContentAdapter(views));
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Field initializers run after super() and before the constructor body, so this listener
	 * already exists when init attaches it to both delete buttons.
	 */
	private OnClickListener deleteListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			emotionViewListener.clickDelete();
		}
	};
	
	@Override
	public void onClick(View v) {
		// The chain goes from tag to index, from index to code, and from code to drawable. A tap
		// on slot 21 reports 21, the drawable for "[AWESOME]", and the code "[AWESOME]".
		int position = (Integer) TagHelper.getTag(v, 10);
		String source = emotionsResKey.get(position);
		emotionViewListener.clickItem(position, emotionsRes.get(source), source);
	}
	
	/**
	 * Holds a fixed list of page views and adds or removes them by position. The list keeps each
	 * view, so a destroyed page comes back as the same object.
	 */
	public class ContentAdapter extends PagerAdapter {
        private List<View> contentViews;

        public ContentAdapter(List<View> contentViews) {
            this.contentViews = contentViews;
        }

        @Override
        public int getCount() {
            return contentViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This identity check works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(contentViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(contentViews.get(position));
            return contentViews.get(position);
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pages are rebuilt from the list after a restore.
            return null;
        }

    }
	/**
	 * This map has 29 codes, one more than the grid. "[UP]" has no index in emotionsResKey, so it
	 * renders inside text but never appears as an icon.
	 */
	private static Map<String, Integer> emotionsRes = new HashMap<String, Integer>();
	private static Map<Integer, String> emotionsResKey = new HashMap<Integer,String>();
	static{
		emotionsRes.put("[GOOD]", R.mipmap.apk_emotion_1);
		emotionsRes.put("[BYE]", R.mipmap.apk_emotion_2);
		emotionsRes.put("[KISS]", R.mipmap.apk_emotion_3);
		emotionsRes.put("[FIL]", R.mipmap.apk_emotion_4);
		emotionsRes.put("[TRICK]", R.mipmap.apk_emotion_5);
		emotionsRes.put("[REVEL]", R.mipmap.apk_emotion_6);
		emotionsRes.put("[EXCITED]", R.mipmap.apk_emotion_7);
		emotionsRes.put("[LAUGH]", R.mipmap.apk_emotion_8);
		emotionsRes.put("[INDECENT]", R.mipmap.apk_emotion_9);
		emotionsRes.put("[BADLUCK]", R.mipmap.apk_emotion_10);
		emotionsRes.put("[DROP]", R.mipmap.apk_emotion_11);
		emotionsRes.put("[GRIEF]", R.mipmap.apk_emotion_12);
		emotionsRes.put("[GRIMACE]", R.mipmap.apk_emotion_13);
		emotionsRes.put("[LAUGHING]", R.mipmap.apk_emotion_14);
		emotionsRes.put("[LOVELY]", R.mipmap.apk_emotion_15);
		emotionsRes.put("[RAGE]", R.mipmap.apk_emotion_16);
		emotionsRes.put("[SCARE]", R.mipmap.apk_emotion_17);
		emotionsRes.put("[SLEEP]", R.mipmap.apk_emotion_18);
		
		emotionsRes.put("[SHY]", R.mipmap.apk_emotion_19);
		emotionsRes.put("[MOVING]", R.mipmap.apk_emotion_20);
		emotionsRes.put("[DIZZY]", R.mipmap.apk_emotion_21);
		emotionsRes.put("[AWESOME]", R.mipmap.apk_emotion_22);
		emotionsRes.put("[JIONG]", R.mipmap.apk_emotion_23);
		emotionsRes.put("[SNICKER]", R.mipmap.apk_emotion_24);
		emotionsRes.put("[DOUBT]", R.mipmap.apk_emotion_25);
		emotionsRes.put("[GUISE]", R.mipmap.apk_emotion_26);
		emotionsRes.put("[SORRY]", R.mipmap.apk_emotion_27);
		emotionsRes.put("[NOSEBLEED]", R.mipmap.apk_emotion_28);
		emotionsRes.put("[UP]", R.mipmap.up);
	}

	public static void setEditText(final Context context, final TextView editText, final String content) {
		final SpannableString ss = new SpannableString(content);
		// The pattern matches 2 to 9 uppercase letters, digits or underscores in brackets, which
		// covers every key from "[UP]" to "[NOSEBLEED]". A match that is not a key, such as
		// "[LEVEL_12]", gets no span in this pass.
		Pattern p1 = Pattern.compile("\\[[A-Z0-9_]{2,9}\\]");
        Matcher m1 = p1.matcher(content);
        while (m1.find()) {
            String source = m1.group();
            Logger.d("source="+source);
            if(emotionsRes.containsKey(source)){
            	ImageSpan span = new ImageSpan(context, emotionsRes.get(source));
            	ss.setSpan(span, m1.start(), m1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        
        // For "[LEVEL_12]", the number 12 is passed to ImageUtil.talentLvl. Up to nine digits are
        // taken, so the number fits an int; a longer one stays plain text.
        Pattern p2 = Pattern.compile("\\[LEVEL_\\d{1,9}\\]");
        Matcher m2 = p2.matcher(content);
        while (m2.find()) {
            final int start = m2.start();
            final int end = m2.end();
            final String source = m2.group();
            // Because p2 has already matched, the group always contains digits, so this find
            // succeeds.
            Matcher m3 = Pattern.compile("\\d+").matcher(source);
            if(m3.find()){
            	// The number becomes an int, ImageUtil.talentLvl turns it into an image URL, and
            	// the bitmap arrives later in the callback.
            	ImageUtil.loadImageByUrl(ImageUtil.talentLvl(context, Integer.valueOf(m3.group())), new SimpleImageLoadingListener(){
    				@Override
    				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    					Logger.d("loadedImage: "+loadedImage.getWidth()+"*"+loadedImage.getHeight());
    					Matrix matrix = new Matrix();
    		    		// The badge is scaled three times on each axis, so a 20 by 10 bitmap
    		    		// becomes a 60 by 30 span.
    		    		matrix.setScale(3f, 3f);
    		    		
    		    		ImageSpan is = new ImageSpan(context, Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true));
    		    		// The badge joins the emotion and other badge spans in ss. A recycled list
    		    		// row that shows another text by now is left as it is.
    		    		ss.setSpan(is, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		    		if (content.equals(editText.getText().toString())) {
    		    			editText.setText(ss);
    		    		}
    				}
    			});
            }
        }
        // This sets the text at once with the emotion spans. Each badge appears only after its
        // load finishes and the callback sets the text again.
        editText.setText(ss);
	}
	
	/**
	 * 是否是输入表情代码
	 * @param content
	 * @param editable
	 */
	public boolean checkLastIsEmotion(EditText editText, String content, Editable editable) {
		// Call this when the user types a closing bracket: content is the text before it.
		// Appending "]" tests whether the text ends in a full code. For "hi[GOOD", the key
		// "[GOOD]" (length 6) matches, and delete(2, 7) removes "[GOOD". The offsets assume that
		// editable holds content at the same positions. Keys are compared as bracketed suffixes,
		// so at most one key can match.
		Logger.d(content);
		String endContent = content+"]";
		boolean emotion = false;
		for(String key : emotionsRes.keySet()){
			if(endContent.endsWith(key)){
				emotion = true;
				editable.delete(content.length() - key.length() + 1, content.length());
				break;
			}
		}
		return emotion;
	}
	
	public EmotionViewListener getEmotionViewListener() {
		return emotionViewListener;
	}

	/**
	 * Set this before the view can be tapped; both the icon taps and the delete buttons call it.
	 */
	public void setEmotionViewListener(EmotionViewListener emotionViewListener) {
		this.emotionViewListener = emotionViewListener;
	}
	
}
