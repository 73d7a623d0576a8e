/*
 * Reads the phone-number rows of the device's contacts and keeps each one whose number normalizes
 * to 11 digits beginning with 1. Each kept row is returned as a ContactsInfo with its name, the
 * cleaned number and an optional contact Uri. Without READ_CONTACTS, the call only requests that
 * permission and returns an empty list, so it must be called again after the user grants it.
 */
package com.briledex.ecentm.consumer.utils

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.util.Log

object PhoneUtils {
    class ContactsInfo(var contactsName: String, var contactsNumber: String, var contactsPhoto: Uri?) {
        var sortLetters: String? = null
    }

    private val PHONES_PROJECTION = arrayOf(
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    )

    /**
     * Cursor column positions; they must match the order of PHONES_PROJECTION.
     */
    private const val PHONES_DISPLAY_NAME_INDEX = 0
    private const val PHONES_NUMBER_INDEX = 1
    private const val PHONES_PHOTO_ID_INDEX = 2
    private const val PHONES_CONTACT_ID_INDEX = 3

    fun getPhoneContacts(mContext: Activity): List<ContactsInfo> {
        val contactsList = arrayListOf<ContactsInfo>()
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mContext,
                arrayOf(Manifest.permission.READ_CONTACTS),
                300
            )
            return contactsList
        }
        var cursor: Cursor? = null
        val resolver = mContext.contentResolver
        try {
            cursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Normalization trace: "+86 139-1234-5678" loses "+86" and the dashes to
                    // become " 13912345678", is trimmed, has no "028" prefix and no spaces left,
                    // so 13912345678 passes the 11-digit, starts-with-1 check.
                    var phoneNumber: String = cursor.getString(PHONES_NUMBER_INDEX)
                    phoneNumber = phoneNumber.replace("+86", "")
                    phoneNumber = phoneNumber.replace("-", "")
                    phoneNumber = phoneNumber.trim().removePrefix("028")
                    phoneNumber = phoneNumber.replace(" ", "")
                    if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length != 11 || !phoneNumber.startsWith(
                            "1"
                        )
                    ) continue
                    val contactName: String = cursor.getString(PHONES_DISPLAY_NAME_INDEX)
                    val contactid = cursor.getLong(PHONES_CONTACT_ID_INDEX)
                    val photoid = cursor.getLong(PHONES_PHOTO_ID_INDEX)
                    var PHOTO_URI: Uri? = null
                    // A photo id above zero only signals that a photo exists; the stored Uri is
                    // the contact's Contacts.CONTENT_URI entry for CONTACT_ID, and otherwise it
                    // stays null.
                    if (photoid > 0) {
                        val uri = ContactsContract.Contacts.CONTENT_URI
                        val contactUri = ContentUris.withAppendedId(uri, contactid)
                        PHOTO_URI = contactUri
                    }
                    contactsList.add(ContactsInfo(contactName, phoneNumber, PHOTO_URI))
                }
            }
        }catch (e: Exception) {
            // An exception ends the loop early; rows added before it are still returned, and
            // finally closes the cursor either way.
            e.printStackTrace()
            Log.e("list", "getPhoneContacts: ", e)
        } finally {
            cursor?.close()
        }
        return contactsList
    }
}
