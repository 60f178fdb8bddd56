/*
 * Screen for writing a message and sending it through the network manager. On creation it logs the
 * device brand, manufacturer, model and product and wires a back button that closes with an
 * animation. Typing in the edit field hides the success icon. The send button refuses empty text.
 * When a network connection exists it sends the text, clears the field, and shows a confirmation
 * toast and the success icon again.
 */
package zalravik.crosswords_mania;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import zalravik.crosswords_mania.network.MainNetworkManager;

public class MessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mess);

        // Device details are logged under the tag "11" for diagnostics.
        Log.i("11", "BRAND: "+ Build.BRAND);
        Log.i("11", "MANUFACTURER: "+ Build.MANUFACTURER);
        Log.i("11", "MODEL: "+ Build.MODEL);
        Log.i("11", "PRODUCT: "+ Build.PRODUCT);
        ImageButton btn = (ImageButton)findViewById(R.id.btn_top_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation an = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.btn_close);
                        an.setFillAfter(false);
                        view.setAnimation(an);
                        an.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Finishing at animation start closes the screen without waiting
                                // for the animation to end.
                                finish();
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        view.startAnimation(an);
                    }});
            }
        });

        EditText mess_editText = (EditText)findViewById(R.id.editMess);
        mess_editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Any key event hides the success icon. Returning false lets the EditText still
                // process the key normally.
                ImageView icon = (ImageView)findViewById(R.id.icon_sucess);
                icon.setVisibility(View.GONE);
                return false;
            }
        });

        Button sendButton = (Button)findViewById(R.id.btn_mess);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = (EditText)findViewById(R.id.editMess);
                ImageView icon = (ImageView)findViewById(R.id.icon_sucess);
                // Only an exactly empty string is rejected with a toast, so text of spaces alone
                // is sent.
                if (editText.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Введите сначала Ваш текст письма.", Toast.LENGTH_LONG).show();
                } else {
                    // Without a connection nothing happens: the text stays in the field and no
                    // toast is shown.
                    if (MainNetworkManager.getInstance().hasNetworkConnection(MessActivity.this)) {
                        // The text is passed to the network manager with the action name
                        // "send_usermess".
                        MainNetworkManager.getInstance().send_UserMess("send_usermess", editText.getText().toString());
                        editText.setText("");
                        Toast.makeText(getApplicationContext(), "Ваше сообщение отправлено!", Toast.LENGTH_LONG).show();
                        icon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
