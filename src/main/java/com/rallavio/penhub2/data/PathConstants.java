/*
 * Holds storage paths, colours and a bitmap format as static constants. Each path is a string
 * built once at class load from Environment.getExternalStorageDirectory(), so it reflects the
 * storage location at that moment and does not change afterward. Most sit under the app's
 * Android/data folder, while bluetoothDir and exportDir sit directly under the storage root.
 */
package com.rallavio.penhub2.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

public class PathConstants {
    public static final String bluetoothDir = Environment.getExternalStorageDirectory() + "/bluetooth";
    public static final String appDataDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2";
    public static final String resourceDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2/Resource";
    public static final String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2/Temp";
    public static final String exportDir = Environment.getExternalStorageDirectory() + "/Penhub20/Export";
    public static final String importDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2/Import";
    public static final String pgcDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2/pgc";
    public static final String traceDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2/Trace";

    public static final String sampleAudioPath = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2/Resource/Audio/sample.wma";
    public static final String overlayImagesDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2/Resource/Overlay/Images";

    /**
     * Built from resourceDir, so they move with it; backgroundDir is the folder holding
     * dummyPagePath.
     */
    public static final String backgroundDir = resourceDir + "/doc_data/dummy/background";
    public static final String dummyPagePath = resourceDir + "/doc_data/dummy/background/dummy_page.png";
    public static final String overlayBackgroundPath = resourceDir + "/doc_data/overlay/background/1582.2.3.29.png";
    public static final String docDataDir = resourceDir + "/doc_data";

    public static final String forceConfigPath = appDataDir + "/config/force";
    public static final String penlinkerDir = resourceDir + "/doc_data/unimation/penlinker";

    public static final String legacyOverlayImagesDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.penhub2Resource/Overlay/Images";

    // Colors
    public static final int silverColor = Color.parseColor("#C0C0C0");
    /**
     * parseColor reads #RRGGBB as fully opaque, so this yields 0xFFA3BA94.
     */
    public static final int sageColor = Color.parseColor("#A3BA94");

    // Bitmap config
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
