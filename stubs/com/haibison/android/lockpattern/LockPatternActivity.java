/*
 * In the library, the user draws a pattern by dragging across the dots. This stub instead shows
 * nine numbered buttons that are tapped in order, then a "Готово" button and one more button for
 * the extra result. The tests drive it by those labels.
 */
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the haibison LockPattern library, which no registry serves: a plain 3x3 grid of
 * dots built in code. The user taps dots in order to make a pattern.
 * ACTION_CREATE_PATTERN: "Готово" returns RESULT_OK with EXTRA_PATTERN, "Выключить" returns
 * RESULT_OK with the extra "off" = true. ACTION_COMPARE_PATTERN: "Готово" returns RESULT_OK only when
 * the pattern equals EXTRA_PATTERN; after MAX_RETRIES wrong tries RESULT_FAILED. "Забыли?" returns
 * RESULT_FORGOT_PATTERN. Every result carries EXTRA_RETRY_COUNT.
 */
public class LockPatternActivity extends Activity {

    public static final String ACTION_CREATE_PATTERN = "com.haibison.android.lockpattern.CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "com.haibison.android.lockpattern.COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "com.haibison.android.lockpattern.PATTERN";
    public static final String EXTRA_RETRY_COUNT = "com.haibison.android.lockpattern.RETRY_COUNT";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
    public static final int RESULT_FORGOT_PATTERN = RESULT_FIRST_USER + 2;
    static final int MAX_RETRIES = 5;

    final StringBuilder pattern = new StringBuilder();
    int retryCount = 0;
    TextView message;
    final Button[] dots = new Button[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean create = ACTION_CREATE_PATTERN.equals(getIntent().getAction());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        message = new TextView(this);
        message.setText(create ? "Нарисуйте новый графический ключ" : "Нарисуйте графический ключ");
        root.addView(message);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < 9; i++) {
            final Button dot = new Button(this);
            final char c = (char) ('1' + i);
            dot.setText(String.valueOf(c));
            dot.setBackgroundColor(Color.LTGRAY);
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dot joins the pattern once.
                    if (pattern.indexOf(String.valueOf(c)) < 0) {
                        pattern.append(c);
                        dot.setBackgroundColor(Color.rgb(63, 81, 181));
                    }
                }
            });
            dots[i] = dot;
            grid.addView(dot);
        }
        root.addView(grid);

        Button done = new Button(this);
        done.setText("Готово");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        root.addView(done);

        Button other = new Button(this);
        other.setText(create ? "Выключить" : "Забыли?");
        final boolean createMode = create;
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (createMode) {
                    data.putExtra("off", true);
                    finishWith(RESULT_OK, data);
                } else {
                    finishWith(RESULT_FORGOT_PATTERN, data);
                }
            }
        });
        root.addView(other);
        setContentView(root);
    }

    /** Ends the current try: create returns the pattern, compare checks it against EXTRA_PATTERN. */
    void done() {
        if (pattern.length() == 0) {
            message.setText("Ключ пуст");
            return;
        }
        retryCount++;
        Intent data = new Intent();
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            data.putExtra(EXTRA_PATTERN, pattern.toString().toCharArray());
            finishWith(RESULT_OK, data);
            return;
        }
        char[] saved = getIntent().getCharArrayExtra(EXTRA_PATTERN);
        if (saved != null && pattern.toString().equals(String.valueOf(saved))) {
            finishWith(RESULT_OK, data);
        } else if (retryCount >= MAX_RETRIES) {
            finishWith(RESULT_FAILED, data);
        } else {
            message.setText("Неверный ключ, попробуйте ещё раз");
            pattern.setLength(0);
            for (Button dot : dots) dot.setBackgroundColor(Color.LTGRAY);
        }
    }

    void finishWith(int resultCode, Intent data) {
        data.putExtra(EXTRA_RETRY_COUNT, retryCount);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, new Intent());
    }
}
