/*
 * Builds and runs one blocking HTTP request. Each entry of the headers map is encoded and added to
 * the URL as a name/value pair. Entries of extraHeaders become request headers. Parts added
 * through addFormPart or addFilePart go into one multipart body, which is created lazily and
 * shared. execute sends the request through the static DEFAULT_CLIENT, decodes any response body
 * as text and returns response fields d and f together with that text in an h_2.
 */
package http;

import app.dispatch.d_2;
import app.dispatch.h_2;

import androidx.fragment.app.k_2;

import c7.a0_2;
import c7.c0_2;
import c7.l_2;
import c7.n_2;
import c7.o_2;
import c7.q_2;
import c7.r_2;
import c7.s_2;
import c7.t_2;
import c7.u_2;
import c7.w_2;
import c7.x_2;
import c7.y_2;

import d6.m_2;

import d7.c_2;

import j6.b_2;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import p4.i_2;

import p7.g_2;

import app.util.z_2;

public final class HttpRequestBuilder {

    /**
     * Shared by every instance and built once in the static block.
     */
    public static final u_2 DEFAULT_CLIENT;
    public final HashMap<String, String> extraHeaders;
    public final int port;
    public d_2 multipartBody = null;
    public final Map<String, String> headers;
    public final String url;

    static {
        // Copy the default client's configuration into a fresh builder
        u_2 defaults = new u_2(new t_2());
        t_2 builder = new t_2();
        builder.a = defaults.a;
        builder.b = defaults.b;
        Iterable interceptors = (Iterable) defaults.c;
        // The two iterable fields c and d are appended into the builder's own collections, while
        // the other fields are assigned directly.
        m_2.v(builder.c, interceptors);
        Iterable networkInterceptors = (Iterable) defaults.d;
        m_2.v(builder.d, networkInterceptors);
        builder.e = defaults.e;
        builder.f = defaults.f;
        builder.g = defaults.g;
        builder.h = defaults.h;
        builder.i = defaults.i;
        builder.j = defaults.j;
        builder.k = defaults.k;
        builder.l = defaults.l;
        builder.m = defaults.m;
        builder.n = defaults.n;
        builder.o = defaults.o;
        builder.p = defaults.p;
        builder.q = defaults.q;
        builder.r = defaults.r;
        builder.s = defaults.s;
        builder.t = defaults.t;
        builder.u = defaults.u;
        builder.v = defaults.v;
        builder.w = defaults.w;
        builder.x = defaults.x;
        builder.y = defaults.y;
        builder.z = defaults.z;
        builder.A = defaults.A;
        // 10 second timeout
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Intrinsics.checkNotNullParameter(unit, "unit");
        byte[] emptyBytes = c_2.a;
        // 10000 milliseconds stays 10000. The checks below reject zero or anything above
        // Integer.MAX_VALUE before the int cast.
        long toMillis = unit.toMillis(10000L);
        if (toMillis > 2147483647L) {
            String str = b_2.h(" too large.", "timeout");
            throw new IllegalArgumentException(str.toString());
        }
        if (toMillis == 0L) {
            String str = b_2.h(" too small.", "timeout");
            throw new IllegalArgumentException(str.toString());
        }
        // Only field v differs from the defaults.
        builder.v = (int) toMillis;
        DEFAULT_CLIENT = new u_2(builder);
    }

    /**
     * The headers map is stored by reference, so changes made to it before execute show up in the
     * URL.
     */
    public HttpRequestBuilder(int port, String url, Map<String, String> headers) {
        this.port = port;
        this.url = url;
        this.headers = headers;
        this.extraHeaders = new HashMap<>();
    }

    /**
     * Each call builds a new request and a new call object, so one builder can be executed more
     * than once.
     */
    public h_2 execute() throws IOException {
        w_2 requestBuilder = new w_2();
        String cacheControl = new c7.c_2(true, false, -1, -1, false, false, false, -1, -1, false, false, false, null).toString();
        // The directive string from c7.c_2 is set as the Cache-Control header, or the header is
        // removed when the string is empty.
        if (cacheControl.length() == 0) {
            ((l_2) requestBuilder.d).c("Cache-Control");
        } else {
            requestBuilder.d("Cache-Control", cacheControl);
        }

        String url = this.url;
        Intrinsics.checkNotNullParameter(url, "<this>");
        o_2 httpUrl = null;
        // A malformed url makes the parser throw IllegalArgumentException, which reaches the
        // caller unchanged.
        try {
            n_2 parser = new n_2();
            parser.d(null, url);
            httpUrl = parser.a();
        } catch (IllegalArgumentException e) {
            throw e;
        }
        n_2 urlBuilder = httpUrl.f();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Intrinsics.checkNotNullParameter(key, "encodedName");
            // The list is created on the first pair. Each entry appends two elements, the name and
            // then the value, so the list alternates. A null value is stored as null.
            if (urlBuilder.i == null) {
                urlBuilder.i = new ArrayList();
            }
            List list = (ArrayList) urlBuilder.i;
            b_2.b(list);
            list.add(c7.b_2.b(key, 0, 0, " \"'<>#&=", 211));
            List list2 = (ArrayList) urlBuilder.i;
            b_2.b(list2);
            list2.add(value == null ? null : c7.b_2.b(value, 0, 0, " \"'<>#&=", 211));
        }
        requestBuilder.c = urlBuilder.a();
        for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
            requestBuilder.d(entry.getKey(), entry.getValue());
        }
        d_2 multipart = this.multipartBody;
        s_2 requestBody;
        if (multipart == null) {
            requestBody = null;
        } else {
            ArrayList parts = (ArrayList) multipart.d_3;
            // Example: calling getMultipartBody without then adding a part makes execute throw
            // here.
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            requestBody = new s_2((p7.h_2) multipart.b, (q_2) multipart.c_3, c_2.v(parts));
        }
        requestBuilder.e(k_2.r(this.port), requestBody);
        i_2 request = requestBuilder.a();
        u_2 client = DEFAULT_CLIENT;
        g7.h_2 call = new g7.h_2(client, request);
        // The flag guards against running the same call twice.
        if (!call.e.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        call.d.h();
        k7.n_2 platform = k7.n_2.a;
        call.f = k7.n_2.a.g();
        a0_2 response;
        try {
            p4.k_2 dispatcher = client.a;
            // The call is queued on the client's dispatcher under its lock before it runs. It is
            // removed by e(call) on both the failure path and the success path.
            synchronized (dispatcher) {
                ((ArrayDeque) dispatcher.b).add(call);
            }
            response = call.d();
        } catch (Throwable t) {
            call.a.a.e(call);
            throw t;
        }
        client.a.e(call);

        Object content = null;
        c0_2 responseBody = response.g;
        // With no response body, the content stays null.
        if (responseBody != null) {
            g_2 source = responseBody.f();
            try {
                // This default is used when there is no content type, no charset parameter, or a
                // charset name that cannot be used.
                Charset charset = m6.a_2.a;
                q_2 contentType = responseBody.b();
                if (contentType != null) {
                    // Look up the "charset" parameter among the media type's name/value pairs
                    String charsetName = null;
                    // params holds names and values in turn. The scan checks even indices up to
                    // last, which z_2.s derives, and a negative last skips the scan. Example:
                    // {"charset", "utf-8"} matches at index 0 and takes index 1.
                    String[] params = contentType.c;
                    int last = z_2.s(0, params.length - 1, 2);
                    if (last >= 0) {
                        for (int i = 0; ; i += 2) {
                            if (m6.k_2.u(params[i], "charset")) {
                                charsetName = params[i + 1];
                                break;
                            }
                            if (i == last) {
                                break;
                            }
                        }
                    }
                    if (charsetName != null) {
                        try {
                            // UnsupportedCharsetException and IllegalCharsetNameException both
                            // extend IllegalArgumentException, so an unknown name keeps the
                            // default.
                            charset = Charset.forName(charsetName);
                        } catch (IllegalArgumentException unused) {
                        }
                    }
                }
                content = source.u(c_2.q(source, charset));
            } catch (Throwable t) {
                // On failure, the source is closed through k7.d_2.e together with the throwable
                // before rethrowing. On success, it is closed after reading.
                k7.d_2.e(source, t);
                throw t;
            }
            source.close();
        }
        h_2 result = new h_2(5);
        result.b = response.d;
        result.c = content;
        result.d = response.f;
        return result;
    }

    /**
     * Creates the multipart builder on first use with type s_2.h. It throws if that type's b field
     * is not "multipart".
     */
    public d_2 getMultipartBody() {
        if (this.multipartBody == null) {
            d_2 builder = new d_2(6);
            q_2 type = s_2.h;
            Intrinsics.checkNotNullParameter(type, "type");
            if (!type.b.equals("multipart")) {
                String str = b_2.h(type, "multipart != ");
                throw new IllegalArgumentException(str.toString());
            }
            builder.c_3 = type;
            this.multipartBody = builder;
        }
        return this.multipartBody;
    }

    public void addHeader(String name, String value) {
        this.extraHeaders.put(name, value);
    }

    /**
     * The text is encoded with the same default charset used for responses. The byte length is
     * bounds-checked and passed to y_2. The part has no file name.
     */
    public void addFormPart(String name, String text) {
        d_2 multipart = getMultipartBody();
        multipart.getClass();
        Intrinsics.checkNotNullParameter(text, "value");
        byte[] value = text.getBytes(m6.a_2.a);
        b_2.d(value, "this as java.lang.String).getBytes(charset)");
        int length = value.length;
        c_2.b(value.length, 0, length);

        r_2 part = k7.l_2.d(name, null, new y_2(null, length, value));
        ((ArrayList) multipart.d_3).add(part);
        this.multipartBody = multipart;
    }

    /**
     * Each file part uses application/octet-stream. If that type fails to parse, the part is built
     * with a null media type.
     */
    public void addFilePart(String name, String fileName, File file) {
        Pattern pattern = q_2.d;
        q_2 mediaType = null;
        try {
            mediaType = k3.a_2.q("application/octet-stream");
        } catch (IllegalArgumentException unused) {
        }
        Intrinsics.checkNotNullParameter(file, "file");
        x_2 fileBody = new x_2(mediaType, file);
        d_2 multipart = getMultipartBody();
        multipart.getClass();
        Intrinsics.checkNotNullParameter(name, "name");
        r_2 part = k7.l_2.d(name, fileName, fileBody);
        ((ArrayList) multipart.d_3).add(part);
        this.multipartBody = multipart;
    }
}
