// Stand-in for the second ad service's banner view, which is not rebuilt here: loadAd shows a plain
// placeholder instead of an ad.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdLayout extends TextView {

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean loadAd() {
        setBackgroundColor(Color.GRAY);
        setText("AD");
        return true;
    }
}
