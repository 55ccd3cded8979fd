// Stand-in for the ink renderer's ViewFactory (com.pengen.pengencore), which no package registry serves.
package com.pengen.pengencore;

import android.content.Context;
import android.view.ViewGroup;

public class ViewFactory {

    /**
     * Creates a canvas and adds it to host (filling it). Call on the UI thread.
     */
    public static IViewHelper buildHelper(Context context, ViewGroup host) {
        InkCanvasView view = new InkCanvasView(context);
        if (host != null) {
            host.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }
}
