/*
 * Shows and grants one boost chosen by the "boost" intent extra, then closes when OK is pressed.
 * Values 1, 2 and 3 add one life, coin or time boost in Settings and show the matching image. Any
 * other value, including the default 0, shows no image and grants nothing.
 */
package ru.dorrenia.heromania.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ru.dorrenia.heromania.BoostGenerator;
import ru.dorrenia.heromania.R;
import ru.dorrenia.heromania.Settings;
import ru.dorrenia.heromania.SoundHelper;

public class BoostGetActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_boost_get);

        Intent intent = getIntent();
        ImageView img = findViewById(R.id.ABG_boost);
        int boost = intent.getIntExtra(BoostGenerator.BOOST_KEY, BoostGenerator.BOOST_NONE);
        // The boost is granted on the first creation only, not again when the system rebuilds the
        // dialog.
        switch (boost){
            case BoostGenerator.BOOST_LIFE:{
                img.setImageDrawable(getResources().getDrawable(R.drawable.life_boost));
                if (savedInstanceState == null)
                    Settings.getInstance().addBoostLifeCount(1);
                break;
            }
            case BoostGenerator.BOOST_COIN:{
                img.setImageDrawable(getResources().getDrawable(R.drawable.coin_boost));
                if (savedInstanceState == null)
                    Settings.getInstance().addBoostCoinCount(1);
                break;
            }
            case BoostGenerator.BOOST_TIME:{
                img.setImageDrawable(getResources().getDrawable(R.drawable.time_boost));
                if (savedInstanceState == null)
                    Settings.getInstance().addBoostTimeCount(1);
                break;
            }
        }

        findViewById(R.id.ABG_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
                finish();
            }
        });
    }
}
