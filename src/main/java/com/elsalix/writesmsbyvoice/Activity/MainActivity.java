/*
 * Lets the user compose an SMS by voice and send it. The mic button starts the system speech
 * recognizer, and onActivityResult capitalizes the top result and puts it in the message field,
 * after any existing text. The contact button opens the contacts picker, whose result
 * handleContactPicked turns into a mobile number. Send checks the SMS permission and the fields,
 * then sends through SmsManager to the contact field's number and to every number queued in the
 * static pendingContacts. Text-to-speech reads the message aloud, and back returns to
 * MainsplshActivity.
 */
package com.elsalix.writesmsbyvoice.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsalix.writesmsbyvoice.R;
import com.elsalix.writesmsbyvoice.adapter.ContactHistory;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    ImageView contactButton;
    ImageView micButton;
    ImageView speakButton;
    ImageView deleteButton;
    ImageView backButton;
    /**
     * Temporary handle to messageField while recognized speech is appended; it is never pointed at
     * another field.
     */
    private EditText focusedField = null;
    /**
     * Holds the capitalized speech result, then is rebuilt to measure the combined text's length
     * for the cursor position.
     */
    private StringBuilder messageBuilder;
    EditText contactField;
    EditText messageField;
    ImageView eraseButton;
    ImageView sendButton;
    ImageView shareButton;
    /**
     * Selection end, read again by the erase button on each tap.
     */
    private int cursorPosition;
    private String recognizedText;
    private String previousText;

    /**
     * Tells the speech recognizer's result apart from the contact picker's, which uses request
     * code 1.
     */
    private final int speechRequestCode = 100;
    /**
     * Set before the picker is launched so handleContactPicked writes the number into
     * contactField; when false, a picked number is queued in pendingContacts instead.
     */
    Boolean pickingContact = false;
    private Uri contactUri;
    private String contactId;

    private TextToSpeech tts;
    /**
     * Extra recipients that get the same message after the contact field's number. Being static,
     * the list is shared by instances and lasts for the process; this class clears it only after a
     * send in which no exception is thrown.
     */
    public static ArrayList<String> pendingContacts = new ArrayList<>();
    ContactHistory contactHistory;


    /**
     * Asks for free-form recognition in the device's default locale, with the speech_prompt string
     * as the prompt. The result arrives in onActivityResult under speechRequestCode; when no
     * recognizer app exists, a toast is shown instead.
     */
    private void startSpeechRecognition() {
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        try {
            startActivityForResult(speechRecognizerIntent, speechRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    private void speakMessage() {
        // QUEUE_FLUSH drops anything still being spoken, so each tap starts over from the
        // beginning of the current text.
        tts.speak(messageField.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Resolves the picked contact in two queries: first its _ID from the picker's URI, then the
     * phone rows of type mobile for that ID. A contact with only home or work numbers yields null
     * and the Invalid Contact toast.
     */
    private void handleContactPicked() {

        Cursor c = getContentResolver().query(contactUri,
                new String[] { ContactsContract.Contacts._ID }, null, null, null);
        if (c.moveToFirst()) {
            contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
        }
        c.close();
        Log.e("TAG", "Contact ID: " + contactId);
        String contactNumber = null;
        // The mobile type is written into the selection as a literal, while the contact ID is
        // bound through the ? argument.
        Cursor phones = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
                        + ContactsContract.CommonDataKinds.Phone.TYPE + " = "
                        + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[] { contactId },
                null);
        // When a contact has several mobile numbers, only the first row returned is used.
        if (phones.moveToFirst()) {
            contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        phones.close();
        Log.e("TAG", "Contact Phone Number: " + contactNumber);
        if (contactNumber != null) {
            if (pickingContact) {
                contactField.setText(contactNumber);
                pickingContact = false;
            } else {
                MainActivity.pendingContacts.add(contactNumber);
                contactHistory.save();
            }
        } else {
            Toast.makeText(this, "Invalid Contact", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when READ_CONTACTS is granted or the device is below M. Otherwise it starts a
     * request with code 1 and returns false, so the caller does nothing and the user must tap
     * again after granting.
     */
    public boolean checkContactsPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted1");
                return true;
            } else {

                Log.v("TAG","Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG","Permission is granted1");
            return true;
        }
    }
    /**
     * Same pattern for SEND_SMS, using request code 2.
     */
    public boolean checkSmsPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.SEND_SMS)== PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted1");
                return true;
            } else {

                Log.v("TAG","Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG","Permission is granted1");
            return true;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Code 1 is the contact picker started by ContactClickListener; its data is read only for
        // RESULT_OK.
        if ((requestCode ==  1) && (resultCode == Activity.RESULT_OK)) {
            Log.d("TAG", "Response: " + data.toString());
            contactUri = data.getData();
            handleContactPicked();
        }
        if ((requestCode == speechRequestCode) && (resultCode == RESULT_OK)
                && (data != null)) {
            ArrayList<String> speechResult = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry is the recognizer's top match.
            String originalText = speechResult.get(0);
            messageBuilder = new StringBuilder();
            // Capitalizes the first character: "hello there" becomes "Hello there".
            messageBuilder.append(originalText.substring(0, 1).toUpperCase());
            messageBuilder.append(originalText.substring(1));
            recognizedText = messageBuilder.toString();
            // Existing text is kept and the new phrase goes after a space: "Hi" plus "Hello there"
            // gives "Hi Hello there", and the cursor goes to position 14, the end.
            if (messageField.getText().length() > 0) {
                previousText = messageField.getText().toString();
                focusedField = messageField;
                StringBuilder textBuilder = new StringBuilder();
                textBuilder.append(previousText);
                textBuilder.append(" ");
                textBuilder.append(recognizedText);
                focusedField.setText(textBuilder.toString());
                focusedField = messageField;
                messageBuilder = new StringBuilder();
                messageBuilder.append(previousText).append(" ").append(recognizedText);
                int position = messageBuilder.toString().length();
                focusedField.setSelection(position);
            } else {
                // An empty field just receives the phrase, with the cursor placed after it.
                messageField.setText(recognizedText);
                messageField.setSelection(recognizedText.length());
            }
        }
    }



    @Override
    public void onBackPressed() {
        // The default handler finishes this activity; the splash screen is then started.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),MainsplshActivity.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Engine start-up is asynchronous; onInit is called when it ends.
        tts = new TextToSpeech(this, this);
        contactButton = (ImageView) findViewById(R.id.ivContact);
        micButton = (ImageView) findViewById(R.id.ivMic);
        contactField = (EditText) findViewById(R.id.edtContact);
        messageField = (EditText) findViewById(R.id.edtMsg);
        deleteButton = (ImageView) findViewById(R.id.ivDelete);
        speakButton = (ImageView) findViewById(R.id.ivSpeak);
        eraseButton = (ImageView) findViewById(R.id.ivErase);
        sendButton = (ImageView) findViewById(R.id.ivSend);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        backButton = (ImageView) findViewById(R.id.ivBack);

        contactHistory = new ContactHistory(this);

        contactField.addTextChangedListener(new ContactTextWatcher());
        backButton.setOnClickListener(new BackClickListener());
        contactButton.setOnClickListener(new ContactClickListener());
        micButton.setOnClickListener(new MicClickListener());
        speakButton.setOnClickListener(new SpeakClickListener());
        deleteButton.setOnClickListener(new ClearClickListener());
        eraseButton.setOnClickListener(new EraseClickListener());
        sendButton.setOnClickListener(new SendClickListener());
        // Passes the message text to any app that accepts plain text, through the system chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, messageField.getText().toString());
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });

    }

    @Override
    public void onDestroy() {
        // stop halts any speech in progress and shutdown releases the engine before the activity
        // goes away.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * On success it selects US English and, when that language is available, enables the speak
     * button and reads the current message at once; a missing or unsupported language and a failed
     * start are only logged.
     */
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                speakButton.setEnabled(true);
                speakMessage();
            }

        } else {
            Log.e("TTS", "Initialization Failed!");
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // BaseActivity hands codes 1 and 2 to the framework, so its storage-permission check and
        // finish don't apply to these requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both cases only log the outcome; the action that asked for the permission is not
            // repeated.
            case 1: {
                Log.d("TAG", "External storage2");
                // grantResults is empty when the request is interrupted, so its length is checked
                // before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("TAG","Permission: "+permissions[0]+ "was "+grantResults[0]);
                }
                return;
            }
            case 2: {
                Log.d("TAG", "External storage2");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("TAG","Permission: "+permissions[0]+ "was "+grantResults[0]);
                }
                return;
            }
        }
    }


    class BackClickListener implements OnClickListener {

        public void onClick(View v) {
            // Same as the system back key: finishes this activity and opens the splash screen.
            onBackPressed();
        }
    }

    class ContactClickListener implements OnClickListener {

        public void onClick(View v) {
            if(checkContactsPermission()) {
                pickingContact = true;
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(pickContactIntent, 1);
            }

        }
    }

    class MicClickListener implements OnClickListener {

        public void onClick(View v) {
            startSpeechRecognition();
        }
    }

    class SpeakClickListener implements OnClickListener {

        public void onClick(View v) {
            speakMessage();
        }
    }

    class ClearClickListener implements OnClickListener {

        public void onClick(View v) {
            // Clears only the message; the contact number is kept.
            messageField.setText("");
        }
    }

    class EraseClickListener implements OnClickListener {

        public void onClick(View v) {
            // Uses the selection end: with "Hello" and the cursor at 5, the o at index 4 is
            // removed, and at 0 nothing happens. With a range selected, only the one character
            // before its end is deleted.
            cursorPosition = messageField.getSelectionEnd();
            if (cursorPosition > 0) {
                messageField.getText().delete(cursorPosition - 1, cursorPosition);
            }

        }
    }

    class SendClickListener implements OnClickListener {

        public void onClick(View v) {
            // Without the permission, a request is started and this tap sends nothing.
            if(checkSmsPermission()) {
                String phone = contactField.getText().toString();
                String message = messageField.getText().toString();

                Log.e("lg", phone + v);
                // Checks run in order: empty message, empty number, then whether extra recipients
                // are queued.
                if (message.length() < 1) {
                    Toast.makeText(MainActivity.this, "Message is Empty!", Toast.LENGTH_SHORT).show();

                } else if (phone.length() < 1) {
                    Toast.makeText(MainActivity.this, "Please Enter Contact Number.", Toast.LENGTH_SHORT).show();

                } else if (pendingContacts.size() == 0) {

                    try {
                        SmsManager manager = SmsManager.getDefault();
                        // Sends the message in as many SMS parts as it needs, with no delivery or
                        // sent callbacks, so "SMS Sent" means only that no exception was thrown.
                        manager.sendMultipartTextMessage(phone, null, manager.divideMessage(message), null, null);
                        Toast.makeText(MainActivity.this, "SMS Sent", Toast.LENGTH_SHORT).show();
                        messageField.setText("");
                        contactField.setText("");

                    } catch (Exception e) {
                        Log.e("SMS Exception", "" + e);
                        Toast.makeText(MainActivity.this, "SMS Failed!", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // divideMessage runs once and the same parts go to the contact field's number
                    // and then to each queued number. An exception partway leaves the fields and
                    // the queue unchanged, though earlier numbers may already have been sent to.
                    try {
                        SmsManager manager = SmsManager.getDefault();
                        ArrayList<String> parts = manager.divideMessage(message);
                        manager.sendMultipartTextMessage(phone, null, parts, null, null);

                        for (String number : pendingContacts) {
                            manager.sendMultipartTextMessage(number, null, parts, null, null);
                        }
                        Toast.makeText(MainActivity.this, "SMS Sent", Toast.LENGTH_SHORT).show();
                        messageField.setText("");
                        contactField.setText("");
                        // Clearing and saving come after all sends, so the next send goes only to
                        // the contact field's number unless new contacts are queued.
                        pendingContacts.clear();
                        contactHistory.save();

                    } catch (Exception e) {
                        Log.e("SMS Exception", "" + e);
                        Toast.makeText(MainActivity.this, "SMS Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    /**
     * Every callback is empty, so typing in the contact field has no effect beyond the text
     * itself.
     */
    class ContactTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
