package in.mellavo.word_up;

import com.android.a.a.g;
import com.android.a.k;
import com.android.a.n;
import com.android.a.p;

import java.util.HashMap;
import java.util.Map;

class VolleyFileRequest extends n<byte[]> {
    public Map<String, String> responseHeaders;
    private final p.b_2<byte[]> mListener;
    private Map<String, String> mParams;
    public VolleyFileRequest(String url,
                             p.b_2<byte[]> listener,
                             p.a_2 errorListener, HashMap<String, String> params) {
        super(0, url, errorListener);
        setShouldCache(false);
        mListener = listener;
        // The caller's map is kept, not copied, so getParams() returns it with any later changes.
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
    protected p<byte[]> parseNetworkResponse(k response) {
        // Headers of the last parsed response; the field is null until a response has been parsed.
        responseHeaders = response.c;
        return p.a(response.b, g.a(response));
    }
}
