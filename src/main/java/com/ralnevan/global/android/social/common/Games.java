/*
 * Fetches this app's game record from the platform and launches other games. getCurrentGame builds
 * a network client, requests games/{appKey} and fills a Game from the JSON object it gets back.
 * Each failure path reaches the callback through one local handler as an error status with a null
 * game. openGame starts the installed app when one exists and otherwise opens its store page.
 */
package com.ralnevan.global.android.social.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;

/** The platform's games: the one this app is, and opening another. */
@PublicAPI
public final class Games extends CommonAPIBase {
    @PublicAPI
    public interface IGetCurrentGameCallback {
        /** On success game is this app's game; on error it is null. */
        void onComplete(SimpleAPIStatus status, Error error, Game game);
    }

    /** GET games/{appKey}: this app's game as the platform lists it. */
    public static void getCurrentGame(final IGetCurrentGameCallback callback) {
        // Failure paths all go through here: client creation, a body Game can't parse, an array or
        // text body, and transport errors. On error the game is always null, matching the
        // callback's contract.
        final IRalnevanHttpResponseHandler failed = new IRalnevanHttpResponseHandler() {
            @Override
            public void onError(Error error) {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        };
        NetworkClient client;
        try {
            // Creating the client throws when credentials aren't configured; this is reported as
            // RALNEVAN_NOT_INITIALIZED and the method returns before any request is built.
            client = Ralnevan.__private.getNetworkClientFactory().createClient(1);
        } catch (InvalidCredentialsConfigurationException e) {
            failed.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
            return;
        }
        HttpRequest request = new HttpRequest();
        // The app key is URI-encoded, so it stays one path segment; for example the key "a b"
        // gives the path "games/a%20b".
        request.setPath("games/" + Uri.encode(Ralnevan.getInstance().getAppKey()));
        client.send(request, new ApiResponseHandler() {
            @Override
            public void onJsonObject(JSONObject response) {
                Game game = new Game();
                // A parse failure surfaces as a RuntimeException from setFromJson; the return
                // keeps the success callback from firing after the error.
                try {
                    game.setFromJson(response);
                } catch (RuntimeException e) {
                    failed.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
                    return;
                }
                callback.onComplete(SimpleAPIStatus.success, null, game);
            }

            // Only a JSON object can describe a game, so an array or plain text answer is an
            // unexpected response.
            @Override
            public void onJsonArray(JSONArray response) {
                failed.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
            }

            @Override
            public void onText(String response) {
                failed.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
            }

            @Override
            public void onError(Error error) {
                failed.onError(error);
            }
        });
    }

    /**
     * Starts the game when it is installed, else opens its page in the store. Neither possible is
     * GAME_NOT_OPENED_IN_MARKET.
     */
    public static void openGame(Context context, Game game) throws Error {
        // getLaunchIntentForPackage returns null when the package isn't installed or has no
        // launcher entry; then the store page is the fallback.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName()));
        }
        // NEW_TASK lets this start from a Context that isn't an Activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new Error(ErrorMap.GAME_NOT_OPENED_IN_MARKET, e);
        }
    }
}
