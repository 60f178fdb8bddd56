package zalravik.crosswords_mania;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * "Подсказки бесплатно" (free hints) screen of the shop's last row. It shows that there are no
 * offers now; the back button closes it.
 */
public class AppGetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_get);

        findViewById(R.id.btn_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
