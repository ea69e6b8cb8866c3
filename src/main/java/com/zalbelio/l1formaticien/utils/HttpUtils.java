package com.zalbelio.l1formaticien.utils;

import com.google.common.base.Strings;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

/**
 * Opens HTTP connections for the services talking to the publisher's servers.
 */
@Singleton
public class HttpUtils {
  private static final int TIMEOUT_MS = 30000;

  private final NetworkUtils _networkUtils;

  @Inject
  public HttpUtils(final NetworkUtils networkUtils) {
    _networkUtils = networkUtils;
  }

  /**
   * Prepares a request: params (may be null) go into the query string, headers are set, and a
   * non-null body is written with the content type, which sends the request. ifModifiedSince
   * (ms since the epoch) is sent when above 0. Returns null when the device is offline.
   */
  public HttpURLConnection createConnection(final String url, final List<NameValuePair> params, final String body,
                                            final List<BasicHeader> headers, final String contentType,
                                            final String method, final long ifModifiedSince) throws IOException {
    if (!_networkUtils.isOnline()) {
      DpsLog.w(DpsLogCategory.NETWORK, "Offline: no connection to %s", url);
      return null;
    }

    final StringBuilder fullUrl = new StringBuilder(url);
    if (params != null) {
      for (final NameValuePair param : params) {
        fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&')
            .append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
            .append(URLEncoder.encode(Strings.nullToEmpty(param.getValue()), "UTF-8"));
      }
    }

    final HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
    connection.setRequestMethod(method);
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    if (ifModifiedSince > 0) {
      connection.setIfModifiedSince(ifModifiedSince);
    }
    if (headers != null) {
      for (final BasicHeader header : headers) {
        connection.setRequestProperty(header.getName(), header.getValue());
      }
    }
    if (body != null) {
      connection.setDoOutput(true);
      if (contentType != null) {
        connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
      }
      final OutputStream out = connection.getOutputStream();
      try {
        out.write(body.getBytes("UTF-8"));
      }
      finally {
        out.close();
      }
    }
    return connection;
  }

  public static boolean isHttpSuccessful(final int responseCode) {
    return responseCode >= 200 && responseCode < 300;
  }
}
