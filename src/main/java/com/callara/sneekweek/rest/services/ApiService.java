/*
 * Declares the app's Retrofit REST endpoints: a form-encoded POST that creates a user, a body POST
 * for status updates, and six GETs that take arbitrary query parameters. Every method returns void
 * and delivers its parsed result or raw Response to the given Callback.
 */
package com.callara.sneekweek.rest.services;

import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.Article;
import com.callara.sneekweek.rest.models.Beacon;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.rest.models.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

//Our ApiService class
public interface ApiService {

    /**
     * The three values are sent as form fields in the request body, and the reply is parsed into a
     * User.
     */
    @FormUrlEncoded
    @POST("/users/")
    void createUser(@Field("client_id") String clientId,
              @Field("client_secret") String clientSecret,
              @Field("grant_type") String grantType,
              Callback<User> cb);

    @GET("/actions/")
    void getActions(@QueryMap Map<String, String> options, Callback<List<Action>> cb);

    @GET("/agenda/")
    void getAgenda(@QueryMap Map<String, String> options, Callback<List<Agenda>> cb);

    @GET("/beacons/")
    void getBeacons(@QueryMap Map<String, String> options, Callback<List<Beacon>> cb);

    /**
     * The map is serialized as the request body by the configured converter; the callback gets the
     * raw Response, so the caller parses any reply itself.
     */
    @POST("/status/updates/")
    void updateData(@Body HashMap<String, Object> map, Callback<Response> cb);

    @GET("/spots/")
    void getSpots(@QueryMap Map<String, String> options, Callback<List<Spot>> cb);

    /**
     * Unlike the other GETs, this one yields a raw Response rather than a typed list.
     */
    @GET("/users/me/friends/")
    void getFriendsLocation(@QueryMap Map<String, String> options, Callback<Response> cb);

    @GET("/news/")
    void getNews(@QueryMap Map<String, String> options, Callback<List<Article>> cb);

}
