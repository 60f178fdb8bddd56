// Stand-in for the Google Play billing wrapper (the store side of InAppManager). No store is
// reached: every purchase is answered unpaid, through the listener's purchaseCanceled, so no
// purchase is recorded and nothing is granted. No prices are known, and there is nothing to
// restore. Only a test (same package, under src/test) may set sPaidForTests to answer paid.
package zalravik.crosswords_mania.inappbilling.in;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zalravik.crosswords_mania.inappbilling.InAppListener;

public class InAppActivity
{
    /**
     * Kept static: InAppManager.initComplete swaps in a fresh instance that never sees onCreate.
     */
    private static InAppListener sListener;

    /** Set by tests only; the app never sets it. */
    static boolean sPaidForTests = false;

    public InAppActivity()
    {
    }

    public void onCreate( InAppListener listener, Activity activity )
    {
        sListener = listener;
    }

    /**
     * Answers later on the main thread, as the store does: refused, unless a test set it paid.
     */
    public void purchaseProduct( final String productId, final Activity callerActivity )
    {
        final InAppListener listener = sListener != null ? sListener : InAppManager.getInstance();
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                if( sPaidForTests )
                {
                    listener.purchaseComplete( productId, productId + ":test" );
                    return;
                }
                if( callerActivity != null )
                    Toast.makeText( callerActivity, "Покупка недоступна", Toast.LENGTH_LONG ).show();
                listener.purchaseCanceled( productId );
            }
        } );
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    }

    public void onStoreViewCreated()
    {
    }

    public String getAppStoreName()
    {
        return "Google Play";
    }
}
