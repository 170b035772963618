package data;

import android.content.Intent;
import android.provider.ContactsContract;

import org.json.JSONObject;

/**
 * Turns a contact's JSON (name, company, phone, email, address, notes) into the system's intent to
 * insert it or add it to an existing contact; fields the JSON lacks are left out.
 */
public abstract class ContactIntents {

    public static Intent createInsertOrEditContactIntent(JSONObject json) {
        // INSERT_OR_EDIT lets the user pick an existing contact or create a new one.
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        putIfSet(intent, ContactsContract.Intents.Insert.NAME, json, "name");
        putIfSet(intent, ContactsContract.Intents.Insert.COMPANY, json, "company");
        putIfSet(intent, ContactsContract.Intents.Insert.PHONE, json, "phone");
        putIfSet(intent, ContactsContract.Intents.Insert.EMAIL, json, "email");
        putIfSet(intent, ContactsContract.Intents.Insert.POSTAL, json, "address");
        putIfSet(intent, ContactsContract.Intents.Insert.NOTES, json, "notes");
        return intent;
    }

    /**
     * An absent key and an empty value both skip the extra, so nothing blank is passed to the
     * form.
     */
    private static void putIfSet(Intent intent, String extra, JSONObject json, String key) {
        final String value = json.optString(key);
        if (!value.isEmpty()) {
            intent.putExtra(extra, value);
        }
    }
}
