/*
 * Shows the freedom-found notice and simply closes when OK is pressed. It extends
 * AppCompatActivity directly, so no dialog sound is played.
 */
package ru.dorrenia.heromania.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ru.dorrenia.heromania.R;

public class FreedomFoundActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_freedom_found);

        findViewById(R.id.AFF_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
