/*
 * Fetches a URL with an uncached HTTP GET through Volley and passes the raw body as bytes to a
 * listener. Volley calls parseNetworkResponse before deliverResponse, so responseHeaders is
 * already filled when the listener runs.
 */
package in.mellavo;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

class VolleyFileRequest extends Request<byte[]> {
    /**
     * Null until a response has been parsed.
     */
    public Map<String, String> responseHeaders;
    private final Response.Listener<byte[]> mListener;
    private Map<String, String> mParams;
    public VolleyFileRequest(String url,
                             Response.Listener<byte[]> listener,
                             Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(Method.GET, url, errorListener);
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        // The body is passed on unchanged; cache metadata is still derived from the headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
