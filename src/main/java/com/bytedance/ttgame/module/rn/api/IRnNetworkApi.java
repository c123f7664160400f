/*
 * Declares three HTTP calls whose response body comes back as a plain String inside a Call, using
 * Retrofit-style annotations. Each call takes the full request URL, a flag for adding common
 * parameters, a header list and an extra-info object. The three differ only in where the request
 * parameters are placed.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import g.main.HttpBody;
import g.main.HttpHeader;

import java.util.List;
import java.util.Map;

public interface IRnNetworkApi {

    /**
     * The map is sent as URL query parameters, and the request has no body.
     */
    @GET
    Call<String> getRequestGet(@AddCommonParam boolean addCommonParams,
                               @Url String url,
                               @QueryMap Map<String, String> params,
                               @HeaderList List<HttpHeader> headers,
                               @ExtraInfo Object extraInfo);

    @FormUrlEncoded
    @POST
    Call<String> getRequestPost(@AddCommonParam boolean addCommonParams,
                                @Url String url,
                                @HeaderList List<HttpHeader> headers,
                                @FieldMap Map<String, String> params,
                                @ExtraInfo Object extraInfo);

    /**
     * Sends a caller-built HttpBody as the whole body, so the caller chooses its content.
     */
    @POST
    Call<String> getRequestPostJSON(@AddCommonParam boolean addCommonParams,
                                    @Url String url,
                                    @HeaderList List<HttpHeader> headers,
                                    @Body HttpBody requestBody,
                                    @ExtraInfo Object extraInfo);
}
