package zalravik.crosswords_mania.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.etc.TopActivityManager;

/**
 * Explains how to play without a subscription. "Понятно" returns RESULT_OK, which closes the
 * locked-task screen too; Back and Up return RESULT_CANCELED and keep it open.
 */
public class FreePlayActivity extends AppCompatActivity implements TopActivityManager.TopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_play);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Играть бесплатно");

        findViewById(R.id.freePlayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
