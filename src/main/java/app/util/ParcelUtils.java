/*
 * Provides static helpers for reading fields from a length-prefixed Parcel layout. It also holds
 * argument and state checks, socket stream wrappers, TLS session reading, and small view and
 * stepping utilities. Each field starts with an int header whose high 16 bits hold the size, or
 * all ones to say a full int size follows; readSize decodes this. The variable-length readers
 * record the position after the size and, once read, jump to that position plus the size, so the
 * parcel lands on the next field. readObjectHeader returns an end position that checkOverread
 * later compares against.
 */
package app.util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader$ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public abstract class ParcelUtils {
    public static boolean checked = false;
    public static Field cachedField;

    /**
     * A boolean takes a 4-byte int, and any non-zero value reads as true.
     */
    public static boolean readBoolean(Parcel parcel, int i) {
        checkSize(parcel, i, 4);
        return parcel.readInt() != 0;
    }

    /**
     * The high 16 bits give the size directly unless they are all ones, in which case the size is
     * the next int in the parcel. For example, header 0x00080002 yields 8, while 0xFFFF0002 reads
     * one more int.
     */
    public static int readSize(Parcel parcel, int i) {
        if ((i & ~0xffff) != -65536) {
            return (i >> 16) & 65535;
        } else {
            return parcel.readInt();
        }
    }

    public static void skipBlock(Parcel parcel, int i) {
        // readSize is evaluated before dataPosition, so an extended size int is consumed first and
        // the skip starts from the payload.
        parcel.setDataPosition(readSize(parcel, i) + parcel.dataPosition());
    }

    /**
     * Wraps the socket's input stream in a p7.c_2 tied to a g7.g_2 built around the socket, then
     * wraps that again with the same g7.g_2 instance. The outer object is returned.
     */
    public static final p7.c_2 socketSource(Socket socket) throws IOException {
        Logger logger = p7.l_2.a;
        g7.g_2 socketWrapper = new g7.g_2(2, socket);
        InputStream inputStream = socket.getInputStream();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream()");
        p7.c_2 streamSource = new p7.c_2(inputStream, socketWrapper, 1);
        return new p7.c_2(socketWrapper, streamSource, 0);
    }

    /**
     * Mirrors socketSource for output: one g7.g_2 is shared by the inner p7.b_2 over the output
     * stream and the outer p7.b_2 that is returned.
     */
    public static final p7.b_2 socketSink(Socket socket) throws IOException {
        Logger logger = p7.l_2.a;
        g7.g_2 socketWrapper = new g7.g_2(2, socket);
        OutputStream outputStream = socket.getOutputStream();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream()");
        p7.b_2 streamSink = new p7.b_2(outputStream, socketWrapper);
        return new p7.b_2(socketWrapper, streamSink);
    }

    /**
     * Returns the absolute position where a nested object ends. The low 16 bits must equal the
     * constant checked here, or a ParseException reports the header in hex. The end must lie
     * between the current position and dataSize, which also rejects negative or wrapping sizes.
     * For example, position 100 with size 40 returns 140, which is accepted when dataSize is at
     * least 140.
     */
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = (header & ~0xffff) != -65536 ? (header >> 16) & 65535 : parcel.readInt();
        int dataPosition = parcel.dataPosition();
        if ((header & 0xffff) == 20293) {
            int end = size + dataPosition;
            if (end < dataPosition || end > parcel.dataSize()) {
                StringBuilder sb = new StringBuilder(54);
                sb.append("Size read is invalid start=");
                sb.append(dataPosition);
                sb.append(" end=");
                sb.append(end);
                throw new SafeParcelReader$ParseException(sb.toString(), parcel);
            }
            return end;
        }
        String valueOf = String.valueOf(Integer.toHexString(header));
        throw new SafeParcelReader$ParseException(valueOf.length() != 0 ? "Expected object header. Got 0x".concat(valueOf) : new String("Expected object header. Got 0x"), parcel);
    }

    /**
     * With an extended header this consumes the following size int before the value is read.
     * readInt and readLong demand 4 and 8, and the message shows the size in decimal and hex.
     */
    public static void checkSize(Parcel parcel, int header, int expectedSize) {
        int readSize = readSize(parcel, header);
        if (readSize != expectedSize) {
            String hexString = Integer.toHexString(readSize);
            StringBuilder sb = new StringBuilder(androidx.fragment.app.k_2.i(46, hexString));
            sb.append("Expected size ");
            sb.append(expectedSize);
            sb.append(" got ");
            sb.append(readSize);
            sb.append(" (0x");
            sb.append(hexString);
            sb.append(")");
            throw new SafeParcelReader$ParseException(sb.toString(), parcel);
        }
    }

    /**
     * Does the same check for a size the caller already decoded, so nothing is read from the
     * parcel.
     */
    public static void checkSizeValue(Parcel parcel, int actualSize, int expectedSize) {
        if (actualSize != expectedSize) {
            String hexString = Integer.toHexString(actualSize);
            StringBuilder sb = new StringBuilder(androidx.fragment.app.k_2.i(46, hexString));
            sb.append("Expected size ");
            sb.append(expectedSize);
            sb.append(" got ");
            sb.append(actualSize);
            sb.append(" (0x");
            sb.append(hexString);
            sb.append(")");
            throw new SafeParcelReader$ParseException(sb.toString(), parcel);
        }
    }

    public static void checkNotNull(Object t, String str) {
        if (t == null) {
            throw new IllegalArgumentException(str);
        }
    }

    public static void checkNotEmpty(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(str2);
        }
    }

    public static void checkNotFinished(i5.l_2 session) {
        if (session.g) {
            throw new IllegalStateException("AdSession is finished");
        }
    }

    /**
     * Requires f to be set and then g to be clear. A session whose f is unset reports "not
     * started" even if g is set, because that check runs first.
     */
    public static void checkStarted(i5.l_2 session) {
        if (!session.f) {
            throw new IllegalStateException("AdSession is not started");
        }
        checkNotFinished(session);
    }

    /**
     * Zoom levels must be strictly increasing, so an equal minimum and medium, such as 1.0 and
     * 1.0, already throws.
     */
    public static void checkZoomLevels(float minimumZoom, float mediumZoom, float maximumZoom) {
        if (minimumZoom >= mediumZoom) {
            throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom. Call setMinimumZoom() with a more appropriate value");
        }
        if (mediumZoom >= maximumZoom) {
            throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom. Call setMaximumZoom() with a more appropriate value");
        }
    }

    /**
     * A zero size means a null field. Otherwise the unscaled value is read as a big-endian
     * two's-complement byte array, followed by the int scale. For example, bytes {0x04, 0xD2} with
     * scale 2 give 12.34.
     */
    public static BigDecimal readBigDecimal(Parcel parcel, int i) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        // A zero size returns null without moving past anything, since there is no payload to
        // skip.
        if (readSize == 0) {
            return null;
        }
        byte[] createByteArray = parcel.createByteArray();
        int readInt = parcel.readInt();
        parcel.setDataPosition(dataPosition + readSize);
        return new BigDecimal(new BigInteger(createByteArray), readInt);
    }

    public static Bundle readBundle(Parcel parcel, int i) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        if (readSize == 0) {
            return null;
        }
        Bundle readBundle = parcel.readBundle();
        parcel.setDataPosition(dataPosition + readSize);
        return readBundle;
    }

    public static byte[] readByteArray(Parcel parcel, int i) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        if (readSize == 0) {
            return null;
        }
        byte[] createByteArray = parcel.createByteArray();
        parcel.setDataPosition(dataPosition + readSize);
        return createByteArray;
    }

    public static Parcelable readParcelable(Parcel parcel, int i, Parcelable.Creator creator) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        if (readSize == 0) {
            return null;
        }
        // The creator may consume a different number of bytes than the declared size. The position
        // is reset to start plus size regardless, so the next field is read from the right place.
        Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(dataPosition + readSize);
        return parcelable;
    }

    public static IBinder readStrongBinder(Parcel parcel, int i) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        if (readSize == 0) {
            return null;
        }
        IBinder readStrongBinder = parcel.readStrongBinder();
        parcel.setDataPosition(dataPosition + readSize);
        return readStrongBinder;
    }

    public static String readString(Parcel parcel, int i) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        if (readSize == 0) {
            return null;
        }
        String readString = parcel.readString();
        parcel.setDataPosition(dataPosition + readSize);
        return readString;
    }

    public static Object[] readTypedArray(Parcel parcel, int i, Parcelable.Creator creator) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        if (readSize == 0) {
            return null;
        }
        Object[] createTypedArray = parcel.createTypedArray(creator);
        parcel.setDataPosition(dataPosition + readSize);
        return createTypedArray;
    }

    public static ArrayList readTypedList(Parcel parcel, int i, Parcelable.Creator creator) {
        int readSize = readSize(parcel, i);
        int dataPosition = parcel.dataPosition();
        if (readSize == 0) {
            return null;
        }
        ArrayList createTypedArrayList = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(dataPosition + readSize);
        return createTypedArrayList;
    }

    public static int readInt(Parcel parcel, int i) {
        checkSize(parcel, i, 4);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int i) {
        checkSize(parcel, i, 8);
        return parcel.readLong();
    }

    /**
     * Called with the end from readObjectHeader. Any difference from the current position, short
     * or long, throws.
     */
    public static void checkOverread(Parcel parcel, int i) {
        if (parcel.dataPosition() != i) {
            StringBuilder sb = new StringBuilder(37);
            sb.append("Overread allowed size end=");
            sb.append(i);
            throw new SafeParcelReader$ParseException(sb.toString(), parcel);
        }
    }

    /**
     * The tag is "TransportRuntime." followed by str, and str2 is formatted with the single
     * argument obj. A str2 with more than one specifier throws MissingFormatArgumentException.
     */
    public static void logDebug(Object obj, String str, String str2) {
        Log.d("TransportRuntime.".concat(str), String.format(str2, obj));
    }

    public abstract void dispatch(p7.f_2 target);

    public abstract long getTimeout();

    public abstract c7.q_2 getResponseBody();

    // Builds the handshake description from a negotiated SSL session.
    public static c7.k_2 readHandshake(SSLSession sSLSession) throws IOException {
        List peerList;
        List localList = d6.o_2.a;
        String cipherSuite = sSLSession.getCipherSuite();
        // A null suite or protocol throws IllegalStateException. The two NULL_WITH_NULL_NULL
        // suites and a NONE protocol throw IOException, so a result is returned only for a session
        // with an actual suite and protocol.
        if (cipherSuite == null) {
            throw new IllegalStateException("cipherSuite == null");
        } else if (!cipherSuite.equals("TLS_NULL_WITH_NULL_NULL")) {
            if (!cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
                c7.f_2 suite = c7.f_2.b.c(cipherSuite);
                String protocol = sSLSession.getProtocol();
                if (protocol == null) {
                    throw new IllegalStateException("tlsVersion == null");
                }
                if (!"NONE".equals(protocol)) {
                    c7.e0_2 tlsVersion = androidx.appcompat.app.a_2.m(protocol);
                    // Peer certificates fall back to the d6.o_2.a list when absent or when the
                    // session throws SSLPeerUnverifiedException. Local certificates replace that
                    // list only when present.
                    try {
                        Certificate[] peerCertificates = sSLSession.getPeerCertificates();
                        if (peerCertificates != null) {
                            peerList = d7.c_2.j(Arrays.copyOf(peerCertificates, peerCertificates.length));
                        } else {
                            peerList = localList;
                        }
                    } catch (SSLPeerUnverifiedException unused) {
                        peerList = localList;
                    }
                    Certificate[] localCertificates = sSLSession.getLocalCertificates();
                    if (localCertificates != null) {
                        localList = d7.c_2.j(Arrays.copyOf(localCertificates, localCertificates.length));
                    }
                    return new c7.k_2(tlsVersion, suite, localList, new c7.i_2(peerList));
                }
                throw new IOException("tlsVersion == NONE");
            }
            throw new IOException(j6.b_2.h(cipherSuite, "cipherSuite == "));
        } else {
            throw new IOException(j6.b_2.h(cipherSuite, "cipherSuite == "));
        }
    }

    public static final boolean isGetsockNameFailure(AssertionError assertionError) {
        String message;
        Logger logger = p7.l_2.a;
        // Returns false when there is no cause or no message. Otherwise the answer is m6.c_2.B
        // applied to the message and "getsockname failed".
        if (assertionError.getCause() != null && (message = assertionError.getMessage()) != null && m6.c_2.B(message, "getsockname failed")) {
            return true;
        }
        return false;
    }

    // Returns the last element reached when stepping from start towards end.
    public static final int alignToStep(int start, int end, int step) {
        // For a positive step, it subtracts from end the gap between the non-negative residues of
        // end and start modulo step. For example, start 1, end 9, step 3 gives residues 0 and 1,
        // diff (0-1) mod 3 = 2, and result 7, the last of 1, 4, 7.
        int offset;
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                if (endMod < 0) {
                    endMod += step;
                }
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                int diff = (endMod - startMod) % step;
                if (diff < 0) {
                    diff += step;
                }
                return end - diff;
            }
            // When start is at or past end, end is returned as is.
            return end;
        } else if (step < 0) {
            // A negative step mirrors this upwards. For example, start 10, end 2, step -3 gives
            // residues 1 and 2, offset (1-2) mod 3 = 2, and result 4, the last of 10, 7, 4.
            if (start > end) {
                int negatedStep = -step;
                int startMod = start % negatedStep;
                if (startMod < 0) {
                    startMod += negatedStep;
                }
                int endMod = end % negatedStep;
                if (endMod < 0) {
                    endMod += negatedStep;
                }
                int diff = (startMod - endMod) % negatedStep;
                if (diff < 0) {
                    offset = diff + negatedStep;
                } else {
                    offset = diff;
                }
                return end + offset;
            }
            return end;
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    /**
     * @return debug string of invisible view
     */
    public static String describeViewState(View v) {
        if (!v.isAttachedToWindow()) {
            return "notAttached";
        }
        // A visible view still counts as hidden at alpha 0, and null means it is attached, visible
        // and not fully transparent. Any visibility outside the three constants yields
        // viewNotVisible.
        switch (v.getVisibility()) {
            case View.VISIBLE: {
                if (v.getAlpha() == 0) {
                    return "viewAlphaZero";
                } else {
                    return null;
                }
            }
            case View.GONE:
                return "viewGone";
            case View.INVISIBLE:
                return "viewInvisible";
        }

        return "viewNotVisible";
    }
}
