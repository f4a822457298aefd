/*
 * Shows a screen with two buttons, each starting another activity: one opens the bookshelf, the
 * other MainActivity. This activity never finishes itself, so it stays beneath whichever screen
 * was opened.
 */
package com.zenvario.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvario.reader.R;

public class JumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jump_main);
        // Every click starts a new instance of the target activity.
        findViewById(R.id.btn_jump_novel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JumpActivity.this, BookShelfActivity.class));
            }
        });
        findViewById(R.id.btn_jump_file_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(JumpActivity.this, MainActivity.class));
            }
        });
    }
}
