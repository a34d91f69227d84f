/*
 * Retrofit converter factory sharing one Gson instance. Each response body is parsed once into a
 * JSON tree, checked, and then mapped from that tree to the type Retrofit requests, so the stream
 * is read only once. Request bodies are serialised with their declared type and sent as UTF-8
 * JSON.
 */
package com.mitano.weather.cn.http.body;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitano.weather.cn.http.base.ApiException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson 转换，返回 code 不为 200 时抛出 {@link ApiException}
 */
public class CustomGsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final Gson gson;

    private CustomGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return value -> {
            try {
                // An empty body gives a null tree, which skips the check and converts to null.
                JsonElement json = gson.fromJson(value.charStream(), JsonElement.class);
                if (json != null && json.isJsonObject()) {
                    JsonObject object = json.getAsJsonObject();
                    // Only a top-level object with a code field is checked, and getAsInt throws if
                    // that code is not numeric. For example, {"code":500,"msg":"x"} throws
                    // ApiException(500, "x"), while {"status":"1"} converts normally.
                    if (object.has("code") && object.get("code").getAsInt() != 200) {
                        throw new ApiException(object.get("code").getAsInt(), object.has("msg") ? object.get("msg").getAsString() : "");
                    }
                }
                return gson.fromJson(json, TypeToken.get(type));
            } finally {
                // The body is closed whether conversion succeeds or throws.
                value.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return value -> RequestBody.create(MEDIA_TYPE, gson.toJson(value, type));
    }
}
