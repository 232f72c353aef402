/*
 * Runs the app from its splash screen under Robolectric and prints the class and visible texts of
 * each screen it reaches, then the requests the CrmServer received. The test overrides the base
 * class's server hook so its answers come from a data directory picked at run time. It lets the
 * splash's delay pass before following the started screen, and fills in the login form only when
 * the login screen appears and a phone is given.
 */
package com.sytenia.crm.doctor;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sytenia.crm.doctor.landing.EnterActivity;
import com.sytenia.crm.doctor.landing.LoginActivity;

import crmstub.CrmServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start: runs the app from its launcher under Robolectric against the CRM stand-in (data from
 * -Dcrm.data, default stubs/crmdata) and prints each screen it reaches. With -Dphone and -Dcode it logs in.
 */
public class StartApp extends AppTestBase {
    @Override
    public void startCrm() throws Exception {
        crm = new CrmServer(new File(System.getProperty("crm.data", "stubs/crmdata")));
    }

    @Test
    public void start() {
        Activity screen = start(EnterActivity.class);
        print(screen);
        // Moves the clock 2000 ms so the splash's delayed start of the next screen has run before
        // next() reads it.
        advance(2000);
        screen = next(screen);
        print(screen);
        String phone = System.getProperty("phone");
        // Without a phone property, or if the splash led elsewhere, only the first two screens are
        // printed.
        if (screen instanceof LoginActivity && phone != null) {
            ((EditText) screen.findViewById(R.id.regPhone)).setText(phone);
            click(screen, R.id.regGetPhone);
            System.out.println("  toast: " + toast());
            ((EditText) screen.findViewById(R.id.regCode)).setText(System.getProperty("code", ""));
            ((CheckBox) screen.findViewById(R.id.zcxy_radio)).setChecked(true);
            // Clears earlier toasts so toast() after the login click reports only one that login
            // raised, or null.
            ShadowToast.reset();
            click(screen, R.id.loginBtn);
            if (toast() != null) {
                System.out.println("  toast: " + toast());
            }
            screen = next(screen);
            print(screen);
        }
        System.out.println("requests sent: " + crm.requests);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        System.out.println("  " + texts(screen));
    }
}
