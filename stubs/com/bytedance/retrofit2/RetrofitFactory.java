// Stand-in for the SDK's HTTP client factory: implements an annotated API interface over HttpURLConnection.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import g.main.HttpBody;
import g.main.HttpHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class RetrofitFactory {

    /** Each method returns a Call that sends its request when executed; the body comes back as a String. */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) {
                return new Call<String>() {
                    @Override
                    public String execute() throws IOException {
                        return send(method, args);
                    }
                };
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static String send(Method method, Object[] args) throws IOException {
        String url = null;
        String query = "";
        List<HttpHeader> headers = null;
        String contentType = null;
        String body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    url = (String) args[i];
                } else if (a instanceof QueryMap) {
                    query = encode((Map<String, String>) args[i]);
                } else if (a instanceof HeaderList) {
                    headers = (List<HttpHeader>) args[i];
                } else if (a instanceof FieldMap && method.isAnnotationPresent(FormUrlEncoded.class)) {
                    contentType = "application/x-www-form-urlencoded";
                    body = encode((Map<String, String>) args[i]);
                } else if (a instanceof Body) {
                    contentType = ((HttpBody) args[i]).getMimeType();
                    body = ((HttpBody) args[i]).getContent();
                }
            }
        }
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method.isAnnotationPresent(POST.class) ? "POST" : "GET");
            if (headers != null) {
                for (HttpHeader header : headers) {
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            String result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            in.close();
            return result;
        } finally {
            conn.disconnect();
        }
    }

    /** name=value pairs joined by '&', URL-encoded; "" for a null map. */
    private static String encode(Map<String, String> map) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
