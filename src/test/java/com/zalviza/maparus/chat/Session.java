package com.zalviza.maparus.chat;

import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.request.SignInRequest;

import java.io.IOException;

/** Signs in as SignInModel does, and lets a test act for another account through RestClient. */
final class Session {

    static final String ANNA = "anna.parent@example.com";

    private Session() {
    }

    static String token(String email, String password) throws IOException {
        return RestClient.signIn(App.getContext(), new SignInRequest(email, password, null, null, null, null))
                .execute().body().getToken();
    }

    static void signInAnna() throws IOException {
        TestHost.signIn(ANNA, "parent123");
    }

    interface Call {
        void run(RestClient client) throws IOException;
    }

    /** Runs the call with the other account's client, then restores the signed-in one. */
    static void as(String email, String password, Call call) throws IOException {
        RestClient.init(token(email, password));
        try {
            call.run(RestClient.getInstance());
        } finally {
            RestClient.init(RealmHelper.getToken().getToken());
        }
    }
}
