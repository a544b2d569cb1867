/*
 * Persists the static MainActivity.pendingContacts list as one comma-joined string under
 * pending_contacts. Creating an instance replaces the list's contents with the stored value.
 */
package com.elsalix.writesmsbyvoice.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.elsalix.writesmsbyvoice.Activity.MainActivity;
import com.elsalix.writesmsbyvoice.data.AppPrefs;

import java.util.Collections;

/** Keeps MainActivity.pendingContacts across launches: restored when created, stored by save(). */
public class ContactHistory {
    private static final String KEY = "pending_contacts";
    private final AppPrefs appPrefs;

    public ContactHistory(Context context) {
        appPrefs = AppPrefs.getInstance(context);
        MainActivity.pendingContacts.clear();
        String saved = appPrefs.getString(KEY);
        // This check is needed because "".split(",") gives [""]: without it, an empty saved value
        // would add one blank entry instead of leaving the list empty.
        if (!TextUtils.isEmpty(saved)) {
            Collections.addAll(MainActivity.pendingContacts, saved.split(","));
        }
    }

    public void save() {
        appPrefs.putString(KEY, TextUtils.join(",", MainActivity.pendingContacts));
    }
}
