/*
 * Sample activity that shows one text view and, in onCreate, starts the SDK against the static
 * serverUrl, registers a metadata listener that only logs, and sets a customer user id and a
 * dynamic variable. The static report method reads values back through the public getters and logs
 * them. Because every call goes through the static Apptimize facade, report can run any time after
 * onCreate, without this instance.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

import java.util.EnumSet;

/** The example app: starts the library against the server URL it is given and makes a few public calls. */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";
    /**
     * Read only in onCreate, so it must be assigned before the activity is created, as ExampleRun
     * does.
     */
    static String serverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("example");
        setContentView(text);

        Apptimize.setup(this, "example-app-key", new ApptimizeOptions()
                .setServerUrl(serverUrl)
                .setLogLevel(ApptimizeOptions.LogLevel.VERBOSE));
        Apptimize.addMetadataStateChangedListener(new Apptimize.MetadataStateChangedListener() {
            @Override
            public void onMetadataStateChanged(EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags) {
                Log.i(TAG, "metadata state changed: " + flags);
            }

            @Override
            public void onApptimizeForegrounded(boolean willRefreshMetadata) {
                Log.i(TAG, "foregrounded, metadata refresh: " + willRefreshMetadata);
            }
        });
        Apptimize.setCustomerUserId("user-42");
        Apptimize.setDynamicVariable("price", 9.5);
    }

    /** Logs what the library returns now. */
    static void report() {
        Log.i(TAG, "customer user id: " + Apptimize.getString());
        Log.i(TAG, "price: " + Apptimize.getDoubleVariable("price", 1.0));
        Log.i(TAG, "test info: " + Apptimize.getTestInfo());
        Log.i(TAG, "metadata state: " + Apptimize.getMetadataState());
    }
}
