/*
 * Holds the option lists for the push settings screen and binds each list to a Spinner. Each init
 * method builds an ArrayAdapter from one static list, using the shared item layout, and attaches
 * the caller's selection listener. A spinner shows item 0 at first, so the first entry of each
 * list acts as its default. The option arrays are public, static and shared by every instance.
 */
package com.renvonor.common.pushlive;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.synolia.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpinnerContext {

    /**
     * 1000 is placed first so it is the initial choice; the rest run in ascending order.
     */
    public static Integer[] bitrate = { 1000, 100, 150, 200, 250, 300, 400, 600, 800,1200, 1500, 2500, 3000,4000,5000,10000};

    public static String ENCODE_SOFT_TYPE = "软编码";
    public static String ENCODE_HARD_TYPE = "硬编码";

    /**
     * The hard encoding label comes first, so it is the initial selection.
     */
    public static String[] encodeType = {ENCODE_HARD_TYPE, ENCODE_SOFT_TYPE};

    public static String FRONT_CAMERA = "Front";
    public static String BACK_CAMERA = "Rear";

    /**
     * The rear camera is listed first, so it is the default.
     */
    public static String[] cameraType = {BACK_CAMERA, FRONT_CAMERA};

    public static String ENCODE_BASELINE = "baseline";
    public static String ENCODE_HIGH = "High";
    public static String ENCODE_MAIN = "main";

    public static String[] profileType = {ENCODE_BASELINE, ENCODE_HIGH, ENCODE_MAIN};

    public static String CAMERA_MODE_NORMAL = "普通";

    public static String CAMERA_MODE_FAST = "流畅";

    public static String[] cameraModeType = {CAMERA_MODE_NORMAL, CAMERA_MODE_FAST};


    /**
     * 25 is placed ahead of the ascending values, so it is the default frame rate.
     */
    public static Integer[] fpsType= {25,5,10,15,20, 30};

    /**
     * Pairs a display name with an id; note that the constructor takes the name before the id.
     */
    public static class EffectType {
        Integer id;
        String name;


        public EffectType(String name, Integer id) {
            this.id = id;
            this.name = name;
        }

    }

    /**
     * A HashMap keeps no insertion order, so the effect spinner lists the names in hash order and
     * an item's position does not equal its id; a listener has to look the selected name up here.
     */
    public static  Map<String, Integer> effectTypes = new HashMap<String, Integer>();
    static {
        effectTypes.put("normal", 0);
        effectTypes.put("beauty", 1);
        effectTypes.put("oldMovie", 2);
        effectTypes.put("juicy", 3);
        effectTypes.put("blue", 4);
        effectTypes.put("crossProcess", 5);
        effectTypes.put("fresh", 6);
        effectTypes.put("lomo", 7);
        effectTypes.put("retro", 8);
        effectTypes.put("vivid", 9);
        effectTypes.put("violet", 10);
        effectTypes.put("warm", 11);
    }

    public static String VIDEO_RATE_TYPE_1 = "360X640";
    public static String VIDEO_RATE_TYPE_2 = "540X960";
    public static String VIDEO_RATE_TYPE_3 = "720X1280";

    /**
     * 720X1280 is moved to the front so it is the default resolution.
     */
    public static String[] videoRateType = {
            VIDEO_RATE_TYPE_3,
            VIDEO_RATE_TYPE_1,
            VIDEO_RATE_TYPE_2};

    private ArrayAdapter<Integer> bitrateAdapter;
    private ArrayAdapter<String> encodeAdapter;
    private ArrayAdapter<String> cameraAdapter;
    private ArrayAdapter<String> profileAdapter;

    private ArrayAdapter<String> cameraModeAdapter;

    private ArrayAdapter<Integer> videoFPSAdapter;

    private ArrayAdapter<Object> effectAdapter;

    private ArrayAdapter<String> videoAdapter;

    /**
     * Item layout shared by every adapter built in this class.
     */
    int resource =R.layout.my_simple_spinner_item;

    public void initBitrateSpinner(Spinner bitrateSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        // Arrays.asList wraps the static array as a fixed-size list, so add or remove on this
        // adapter throws UnsupportedOperationException.
        bitrateAdapter =new ArrayAdapter<Integer>(activity, resource, Arrays.asList(bitrate));
        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setOnItemSelectedListener(lis);
    }

    public void initEncodeType(Spinner encodeTypeSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        encodeAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(encodeType));
        encodeTypeSpinner.setAdapter(encodeAdapter);
        encodeTypeSpinner.setOnItemSelectedListener(lis);
    }

    public void initCameraType(Spinner cameraSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        cameraAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(cameraType));
        cameraSpinner.setAdapter(cameraAdapter);
        cameraSpinner.setOnItemSelectedListener(lis);
    }

    public void initProfileType(Spinner profileSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        profileAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(profileType));
        profileSpinner.setAdapter(profileAdapter);
        profileSpinner.setOnItemSelectedListener(lis);
    }
    public void initCameraModeType(Spinner CameraModeSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        cameraModeAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(cameraModeType));
        CameraModeSpinner.setAdapter(cameraModeAdapter);
        CameraModeSpinner.setOnItemSelectedListener(lis);
    }

    public void initVideoFps(Spinner videoFPSSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        videoFPSAdapter =new ArrayAdapter<Integer>(activity, resource, Arrays.asList(fpsType));
        videoFPSSpinner.setAdapter(videoFPSAdapter);
        videoFPSSpinner.setOnItemSelectedListener(lis);
    }

    public void initEffectType(Spinner effectSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        // The keys are copied into an array when this runs, so names added to the map later do not
        // show up in this spinner.
        effectAdapter = new ArrayAdapter<Object>(activity, resource, Arrays.asList(effectTypes.keySet().toArray()) );
        effectSpinner.setAdapter(effectAdapter);
        effectSpinner.setOnItemSelectedListener(lis);
    }

    public void initPushRate(Spinner videoSpinner, Activity activity, AdapterView.OnItemSelectedListener lis) {
        videoAdapter = new ArrayAdapter<String>(activity, resource, Arrays.asList(videoRateType));
        videoSpinner.setAdapter(videoAdapter);
        videoSpinner.setOnItemSelectedListener(lis);
    }

}
