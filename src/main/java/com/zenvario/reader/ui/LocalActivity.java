/*
 * Builds a screen entirely in code: a scroll view holding a vertical red layout with a centered
 * blue message and, only when AndroidUtils.isOnline reports a connection, a blue button
 * underneath.
 */
package com.zenvario.reader.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvario.reader.R;
import com.zenvario.readerapi.util.AndroidUtils;

public class LocalActivity extends BaseActivity {
    LinearLayout layout;
    LinearLayout.LayoutParams param;
    ScrollView sc;
    Button button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        layout = new LinearLayout(this);

        sc = new ScrollView(this);

        // The scroll view is installed as content with fixed 250 by 200 pixel params, and the
        // params set just below repeat the same size.
        setContentView(sc, new LinearLayout.LayoutParams(250, 200));

        setTitle(getString(R.string.reader_add_local));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(250, 200);

        sc.setLayoutParams(params);

        param = new LinearLayout.LayoutParams(200, 200);

        layout.setLayoutParams(param);

        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setBackgroundColor(Color.RED);

        TextView txt = new TextView(this);

        txt.setText("书架还没有内容，您可以点击右上按钮为本地书架增加图书");

        txt.setTextSize(25F);

        txt.setTextColor(Color.BLUE);

        layout.addView(txt);

        txt.setGravity(Gravity.CENTER);

        // The button is created only in this branch, so the button field stays null when offline.
        if (AndroidUtils.isOnline(LocalActivity.this)) {

            button = new Button(this);

            button.setText("去看看txtReader的精品");

            button.setTextSize(25F);

            button.setTextColor(Color.BLUE);

            button.setGravity(Gravity.CENTER);

            layout.addView(button);
            
        }

        // A ScrollView takes a single direct child, so the text and button go inside the layout
        // and only the layout is added here, after it is filled.
        sc.addView(layout);
    }

}
