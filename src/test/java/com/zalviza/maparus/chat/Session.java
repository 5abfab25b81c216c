package com.zalviza.maparus.chat;

import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.request.SignInRequest;

import java.io.IOException;

/** Lets a test act for another account through RestClient, signed in as SignInModel does. */
final class Session {

    static final String ANNA = "anna.parent@example.com";

    private Session() {
    }

    static String token(String email, String password) throws IOException {
        return RestClient.signIn(App.getContext(), new SignInRequest(email, password, null, null, null, null))
                .execute().body().getToken();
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
