/*
 * Turns either a thrown error or a Retrofit response into one result holding a code, a body on
 * success, an error message on failure, and rel-to-URL pairs parsed from a Link header. Error
 * constructors take an HttpException's status or one of the negative codes documented below,
 * chosen by exception type, while response constructors take the raw HTTP status. getNextPage
 * reads the "next" entry of that map to pull a page number, and isSuccessful tests the code for
 * the 2xx range, whichever constructor set it.
 */
package com.platform.account.net.netrequest.uc;

import com.google.gson.JsonSyntaxException;
import com.platform.account.net.log.CloudNetRequestLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import p.b_2;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * parse response from network.
 * <p>
 * Err code define
 * -1000: number parse error
 * -1001: network error
 * -1002: socket time out
 * -1003: connect ex
 * -1004: json transform error
 * -1005: unknown host
 *
 */
public class ApiResponse<T> {
    private static final String TAG = "ApiResponse";
    /**
     * Matches entries like </items?page=3>; rel="next", capturing the URL in group 1 and the rel
     * name in group 2.
     */
    private static final Pattern LINK_PATTERN = Pattern
            .compile("<([^>]*)>[\\s]*;[\\s]*rel=\"([a-zA-Z0-9]+)\"");
    /**
     * The \b keeps names such as subpage= from matching; only the digits are captured.
     */
    private static final Pattern PAGE_PATTERN = Pattern.compile("\\bpage=(\\d+)");
    private static final String NEXT_LINK = "next";

    /**
     * 解析错误
     */
    private static final int NUMBER_PARSE_ERROR = -1000;
    /**
     * 网络错误
     */
    private static final int NET_ERROR = -1001;
    /**
     * socket超时
     */
    private static final int SOCKET_TIME_OUT = -1002;
    /**
     * 地址连接异常
     */
    private static final int CONNECT_EX = -1003;
    /**
     * json转换异常
     */
    private static final int JSON_PARSE_ERROR = -1004;
    /**
     * host异常
     */
    private static final int UNKNOW_HOST_EX = -1005;

    private final int code;

    private final T body;

    private final String errorMessage;

    /**
     * Maps rel name to URL; empty and immutable when built from an error or when the response has
     * no link header.
     */
    public final Map<String, String> links;

    public ApiResponse(Call<T> call, Throwable error) {
        // A JsonSyntaxException is split by its cause, so a malformed number gives -1000 and any
        // other JSON failure -1004.
        if (error instanceof JsonSyntaxException) {
            if (error.getCause() instanceof NumberFormatException) {
                code = NUMBER_PARSE_ERROR;
            } else {
                code = JSON_PARSE_ERROR;
            }
        } else if (error instanceof HttpException) {
            // Here the code is a real HTTP status, so it can be positive, for example 404.
            code = ((HttpException) error).code();
        } else if (error instanceof SocketTimeoutException) {
            code = SOCKET_TIME_OUT;
        } else if (error instanceof ConnectException) {
            code = CONNECT_EX;
        } else if (error instanceof UnknownHostException) {
            code = UNKNOW_HOST_EX;
        } else {
            // Any other throwable, including a plain IOException, becomes -1001.
            code = NET_ERROR;
        }

        body = null;
        // error must not be null, since it is dereferenced here; a null message leaves
        // errorMessage null.
        this.errorMessage = error.getMessage();
        links = Collections.emptyMap();
    }

    public ApiResponse(Call<T> call, Response<T> response) {
        okhttp3.Response response1 = response.raw();
        code = response1.code();
        if (response.raw().isSuccessful()) {
            body = response.body();
            errorMessage = null;
        } else {
            String message = null;
            // The error body text is preferred; when it is absent, unreadable or blank, the HTTP
            // reason phrase is used instead.
            if (response.errorBody() != null) {
                message = message(response);
            }
            if (message == null || message.trim().length() == 0) {
                message = response.raw().message();
            }
            errorMessage = message;
            body = null;
        }

        // OkHttp header lookup ignores case, so "Link" matches too; links are parsed for failed
        // responses as well.
        String linkHeader = response.raw().headers().get("link");
        if (linkHeader == null) {
            links = Collections.emptyMap();
        } else {
            links = new b_2<>();
            Matcher matcher = LINK_PATTERN.matcher(linkHeader);

            // Each match adds one rel-to-URL entry; text between entries that doesn't fit the
            // pattern is skipped.
            while (matcher.find()) {
                if (matcher.groupCount() == 2) {
                    links.put(matcher.group(2), matcher.group(1));
                }
            }
        }
    }

    private String message(Response<T> response) {
        String errorMessage = null;
        ResponseBody responseBody = response.errorBody();
        if (responseBody != null) {
            try {
                // string() consumes the body, so it can be read only once.
                errorMessage = responseBody.string();
            } catch (IOException e) {
                // On failure null is returned, which makes the caller fall back to the reason
                // phrase.
                CloudNetRequestLog.e(TAG, e.getMessage() + ", error while parsing response");

            }
        }
        return errorMessage;
    }

    public T getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;

    }

    /**
     * Example: a next URL ending in ?page=3 gives 3; no next entry, no page= parameter, or digits
     * beyond the int range give null.
     */
    public Integer getNextPage() {
        String next = links.get(NEXT_LINK);
        if (next == null) {
            return null;
        }
        Matcher m = PAGE_PATTERN.matcher(next);
        if (!m.find() || m.groupCount() != 1) {
            return null;
        }
        try {
            return Integer.parseInt(m.group(1));
        } catch (NumberFormatException ex) {
            CloudNetRequestLog.w(TAG, "cannot parse next page from " + next);
            return null;
        }
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
