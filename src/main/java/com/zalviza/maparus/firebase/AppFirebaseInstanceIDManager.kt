/*
 * Fetches the Firebase instance ID token when init is called and keeps it in default shared
 * preferences through delegated properties. On each successful fetch after a first save, the
 * stored new token moves to the old slot before the fetched token is written. The saved flag is
 * then set, and a broadcast announces the new token. A synchronized companion method hands out one
 * shared manager.
 */
package com.zalviza.maparus.firebase

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.firebase.iid.FirebaseInstanceId
import com.zalviza.maparus.utils.preferences.PreferencesDelegate

class AppFirebaseInstanceIDManager(private val context: Context) {

    private val sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    var newToken: String by PreferencesDelegate(sharedPreferences, GCM_TOKEN_NEW, "token not found")
    var oldToken: String by PreferencesDelegate(sharedPreferences, GCM_TOKEN_OLD, "token not found")
    var isTokenSaved: Boolean by PreferencesDelegate(sharedPreferences, TOKEN_IS_SAVED, false)

    fun init()
    {
        val instanceID = FirebaseInstanceId.getInstance()
        instanceID.instanceId.addOnSuccessListener {
            val token = it.token

            try {
                if (!isTokenSaved){
                    newToken = token
                } else {
                    // Rotation happens only after a first save, so oldToken keeps the token seen
                    // before this fetch.
                    oldToken = newToken
                    newToken = token
                }
                isTokenSaved = true
                val intent = Intent()
                intent.action = "GSM_TOCKEN_RECEIVED"
                context.sendBroadcast(intent)
            } catch (ex: Exception){
                ex.printStackTrace()
                // On failure the saved flag is cleared directly in preferences, so the next fetch
                // treats its token as the first one.
                sharedPreferences.edit().putBoolean(TOKEN_IS_SAVED, false).apply()
            }

        }
    }

    companion object {
        private var manager: AppFirebaseInstanceIDManager? = null
        private const val GCM_TOKEN_OLD = "GCM_TOKEN_OLD"
        private const val GCM_TOKEN_NEW = "GCM_TOKEN_NEW"
        private const val TOKEN_IS_SAVED = "TOKEN_IS_SAVED"

        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): AppFirebaseInstanceIDManager {
            // The first caller's context is kept for later broadcasts, and contexts passed in
            // later calls are ignored.
            if (manager == null) { manager = AppFirebaseInstanceIDManager(context)}
            return manager!!
        }
    }
}
