/*
 * Stand-in for ExoPlayer's extension-okhttp OkHttpDataSourceFactory, which is served at no version for
 * ExoPlayer 2.14.2: an HttpDataSource.Factory whose data sources fetch the DataSpec's URI through the
 * given OkHttp Call.Factory (a GET with a Range header for the DataSpec's position and length).
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(defaultRequestProperties);
    }

    private final class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

        private final RequestProperties requestProperties = new RequestProperties();
        private DataSpec dataSpec;
        private Response response;
        private InputStream stream;
        private long bytesToRead;
        private long bytesRead;
        private boolean opened;

        OkHttpDataSource(RequestProperties defaultRequestProperties) {
            super(true);
            requestProperties.set(defaultRequestProperties.getSnapshot());
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            bytesRead = 0;
            transferInitializing(dataSpec);
            // The request is always a GET without a body. The stub ignores the DataSpec's HTTP
            // method and body, which ExoPlayer's OkHttpDataSource sends.
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            for (Map.Entry<String, String> e : requestProperties.getSnapshot().entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : dataSpec.httpRequestHeaders.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                builder.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            try {
                response = callFactory.newCall(builder.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            if (!response.isSuccessful()) {
                int code = response.code();
                closeResponse();
                // A non-2xx answer throws a plain HttpDataSourceException here. ExoPlayer's
                // OkHttpDataSource throws an InvalidResponseCodeException carrying the code and
                // headers.
                throw new HttpDataSourceException("Response code: " + code, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            stream = response.body().byteStream();
            // A server that ignores the Range header answers 200 with the whole body.
            long skip = response.code() == 200 ? dataSpec.position : 0;
            try {
                while (skip > 0) {
                    long n = stream.skip(skip);
                    if (n <= 0) {
                        throw new IOException("Cannot skip to the requested position");
                    }
                    skip -= n;
                }
            } catch (IOException e) {
                closeResponse();
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            long contentLength = response.body().contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesToRead = dataSpec.length;
            } else if (contentLength != -1) {
                bytesToRead = response.code() == 200 ? contentLength - dataSpec.position : contentLength;
            } else {
                bytesToRead = C.LENGTH_UNSET;
            }
            opened = true;
            transferStarted(dataSpec);
            return bytesToRead;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesToRead != C.LENGTH_UNSET) {
                long remaining = bytesToRead - bytesRead;
                if (remaining == 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                readLength = (int) Math.min(readLength, remaining);
            }
            int n;
            try {
                n = stream.read(buffer, offset, readLength);
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
            if (n == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesRead += n;
            bytesTransferred(n);
            return n;
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public void close() {
            if (opened) {
                opened = false;
                transferEnded();
            }
            closeResponse();
        }

        private void closeResponse() {
            if (response != null) {
                response.close();
                response = null;
            }
            stream = null;
        }

        @Override
        public void setRequestProperty(String name, String value) {
            requestProperties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            requestProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            requestProperties.clear();
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.<String, List<String>>emptyMap() : response.headers().toMultimap();
        }
    }
}
