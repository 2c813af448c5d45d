/*
 * Reuses the freedom-found layout and its OK button. After calling finish, it ends the whole app
 * process with killProcess on its own PID, so nothing in the app keeps running.
 */
package ru.dorrenia.heromania.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ru.dorrenia.heromania.R;

public class SignatureInvalidActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_freedom_found);

        findViewById(R.id.AFF_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
