/*
 * Robolectric tests of MainActivity, the compose screen. They cover picking a contact's mobile
 * number, appending speech input, text-to-speech, erase and clear, sending SMS to the typed number
 * plus the static pendingContacts list, sharing, and back. A nested ContentProvider registered
 * under the contacts authority answers the number lookups, and permission prompts are answered
 * with answerPermission before the guarded action is tapped again. pendingContacts and the
 * pending_contacts preference carry over between launches within a test, so tests read and set
 * them directly.
 */
package com.elsalix.writesmsbyvoice.Activity;

import static com.elsalix.writesmsbyvoice.AppTestRule.answerPermission;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.elsalix.writesmsbyvoice.AppTestRule;
import com.elsalix.writesmsbyvoice.R;
import com.elsalix.writesmsbyvoice.data.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppTestRule rule = new AppTestRule();

    /** The contacts provider: contact 7 has the mobile number 5550101, contact 8 has none. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each row holds a single value, so the activity must query exactly one column, since
            // MatrixCursor.addRow rejects a row whose length differs from the projection. A
            // contacts URI returns its own last path segment as the id.
            if (uri.getPath().startsWith("/contacts/")) {
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
            } else if (args[0].equals("7")) {
                cursor.addRow(new Object[]{"5550101"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Builds the contacts-content URI with the id appended, which is the form a contact picker
     * returns as its result data.
     */
    private static Intent pickResult(int contactId) {
        return new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactId));
    }

    /**
     * Reads the destination of the last multipart send recorded by Robolectric's SmsManager
     * shadow, since the activity sends through sendMultipartTextMessage.
     */
    private static String lastSmsTo() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress();
    }

    @Test
    public void theContactButtonAsksForContactsThenPutsThePickedMobileNumberInTheField() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity compose = launch();
        compose.findViewById(R.id.ivContact).performClick();
        // The first tap only requests READ_CONTACTS, and the picker opens on the next tap after
        // the grant.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(compose).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(compose, 1, Manifest.permission.READ_CONTACTS, true);

        compose.findViewById(R.id.ivContact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult routes the result to the pending startActivityForResult, so the returned
        // URI follows the same path as a real pick.
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, pickResult(7));
        assertEquals("5550101", field(compose, R.id.edtContact).getText().toString());

        compose.findViewById(R.id.ivContact).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, pickResult(8));
        assertEquals("Invalid Contact", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactPickedForAnEarlierInstanceJoinsThePendingListWhichOutlivesTheActivity() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // callOnActivityResult delivers request code 1 with no started intent to match it. The
        // picked number then goes into pendingContacts rather than into the field.
        shadowOf(launch()).callOnActivityResult(1, Activity.RESULT_OK, pickResult(7));
        assertEquals(Arrays.asList("5550101"), MainActivity.pendingContacts);

        // Clearing only the static list and relaunching shows that the number was restored from
        // the pending_contacts preference through ContactHistory.
        MainActivity.pendingContacts.clear();
        launch();
        assertEquals(Arrays.asList("5550101"), MainActivity.pendingContacts);
    }

    @Test
    public void speechFillsThenAppendsTheCapitalisedTopResultWithTheCursorAtTheEnd() {
        MainActivity compose = launch();
        EditText message = field(compose, R.id.edtMsg);
        // Each round taps the mic, checks the recognizer intent and returns two guesses, of which
        // only the first is used.
        for (String heard : new String[]{"hello there", "how are you"}) {
            compose.findViewById(R.id.ivMic).performClick();
            ShadowActivity.IntentForResult speech = shadowOf(compose).getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
            Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(Arrays.asList(heard, "other guess")));
            shadowOf(compose).receiveResult(speech.intent, Activity.RESULT_OK, result);
        }
        // Each top result is capitalised, and the second one is appended after a single space:
        // "hello there" and then "how are you" give "Hello there How are you".
        assertEquals("Hello there How are you", message.getText().toString());
        assertEquals(message.length(), message.getSelectionEnd());

        // With activity checking on, no recognizer resolves, so the tap shows the
        // speech_not_supported string instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        compose.findViewById(R.id.ivMic).performClick();
        assertEquals(compose.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSpeakButtonIsEnabledOnceTextToSpeechIsReadyAndReadsTheMessage() {
        // The speak button becomes enabled only after Locale.US is made available and the main
        // looper is idled to deliver the engine's init callback.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        MainActivity compose = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.findViewById(R.id.ivSpeak).isEnabled());

        field(compose, R.id.edtMsg).setText("Call me back");
        compose.findViewById(R.id.ivSpeak).performClick();
        assertEquals("Call me back",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void eraseDeletesTheCharacterBeforeTheCursorAndClearEmptiesTheMessage() {
        MainActivity compose = launch();
        EditText message = field(compose, R.id.edtMsg);
        message.setText("Hello");
        // With the cursor at 3, the character at index 2 (the first 'l') is removed, so "Hello"
        // becomes "Helo". With the cursor at 0 there is nothing before it, so the text is
        // unchanged.
        message.setSelection(3);
        compose.findViewById(R.id.ivErase).performClick();
        assertEquals("Helo", message.getText().toString());
        message.setSelection(0);
        compose.findViewById(R.id.ivErase).performClick();
        assertEquals("Helo", message.getText().toString());

        compose.findViewById(R.id.ivDelete).performClick();
        assertEquals("", message.getText().toString());
    }

    @Test
    public void sendAsksForSmsThenChecksTheMessageAndNumberAndSends() {
        MainActivity compose = launch();
        compose.findViewById(R.id.ivSend).performClick();
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(compose).getLastRequestedPermission().requestedPermissions[0]);
        // SMS uses request code 2, distinct from code 1 used for the contacts permission.
        assertEquals(2, shadowOf(compose).getLastRequestedPermission().requestCode);
        // An empty result arriving before the real grant must be ignored.
        compose.onRequestPermissionsResult(2, new String[0], new int[0]);
        answerPermission(compose, 2, Manifest.permission.SEND_SMS, true);

        compose.findViewById(R.id.ivSend).performClick();
        // The checks run in order, empty message first and then missing number, and neither case
        // sends anything.
        assertEquals("Message is Empty!", ShadowToast.getTextOfLatestToast());
        field(compose, R.id.edtMsg).setText("On my way");
        compose.findViewById(R.id.ivSend).performClick();
        assertEquals("Please Enter Contact Number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        field(compose, R.id.edtContact).setText("5550101");
        compose.findViewById(R.id.ivSend).performClick();
        assertEquals("SMS Sent", ShadowToast.getTextOfLatestToast());
        assertEquals("5550101", lastSmsTo());
        assertEquals(List.of("On my way"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
        // A successful send clears both the message and the number fields.
        assertEquals("", field(compose, R.id.edtMsg).getText().toString());
        assertEquals("", field(compose, R.id.edtContact).getText().toString());

        // Fifteen repeats of a 14-character phrase make 210 characters, which is over one SMS, so
        // the message is split into two parts that join back to the original text.
        String longMessage = "Running late. ".repeat(15);
        field(compose, R.id.edtMsg).setText(longMessage);
        field(compose, R.id.edtContact).setText("5550101");
        compose.findViewById(R.id.ivSend).performClick();
        List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
        assertEquals(2, parts.size());
        assertEquals(longMessage, String.join("", parts));
    }

    @Test
    public void sendGoesToEveryPendingContactAndClearsTheListOrKeepsItWhenASendFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // The stored numbers load into pendingContacts at launch, and the blank entry added next
        // makes one of the sends fail.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).putString("pending_contacts", "5550102,5550103");
        MainActivity compose = launch();
        MainActivity.pendingContacts.add("");
        field(compose, R.id.edtMsg).setText("See you");
        field(compose, R.id.edtContact).setText("5550101");
        compose.findViewById(R.id.ivSend).performClick();
        // On a failure, both the pending list and the message are kept.
        assertEquals("SMS Failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("5550102", "5550103", ""), MainActivity.pendingContacts);
        assertEquals("See you", field(compose, R.id.edtMsg).getText().toString());

        MainActivity.pendingContacts.remove("");
        compose.findViewById(R.id.ivSend).performClick();
        assertEquals("SMS Sent", ShadowToast.getTextOfLatestToast());
        // Without the blank entry every send succeeds. The last destination is 5550103, the final
        // pending entry, and the emptied list is saved, so a relaunch restores nothing.
        assertEquals("5550103", lastSmsTo());
        assertTrue(MainActivity.pendingContacts.isEmpty());
        launch();
        assertTrue(MainActivity.pendingContacts.isEmpty());
    }

    @Test
    public void shareSendsTheMessageTextThroughTheChooser() {
        MainActivity compose = launch();
        field(compose, R.id.edtMsg).setText("Happy birthday");
        compose.findViewById(R.id.ivShare).performClick();
        // The started intent is a chooser, and the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(compose).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Happy birthday", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backReturnsToTheHomeMenu() {
        MainActivity compose = launch();
        compose.findViewById(R.id.ivBack).performClick();
        assertTrue(compose.isFinishing());
        assertEquals(MainsplshActivity.class.getName(),
                shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
    }
}
