/*
 * Adds a bearer Authorization header to outgoing Retrofit requests, using the access token read
 * once from the stored user when the interceptor is built.
 */
package com.callara.sneekweek.rest.interceptor;

import android.content.Context;

import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.rest.models.User;

import retrofit.RequestInterceptor;

public class TokenRequestIntercepter implements RequestInterceptor {

    private String token = "";

    public TokenRequestIntercepter(Context context) {
        // Set up data source
        UserDataSource userDataSource = new UserDataSource(context);
        userDataSource.open();
        User user = userDataSource.getUser();
        if(user != null) {
            this.token = user.getAccessToken();
        }
    }

    @Override
    public void intercept(RequestFacade request) {
        // With no stored user or an empty token, requests go out without the header; a token
        // stored after construction is not picked up.
        if(this.token != null && !this.token.isEmpty()) {
            request.addHeader("Authorization", "Bearer " + this.token);
        }
    }
}
