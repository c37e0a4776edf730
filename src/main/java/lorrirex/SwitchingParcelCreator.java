/*
 * Rebuilds Play services, sign-in and support-library objects from a Parcel through one
 * Parcelable.Creator. The type number, fixed at construction, picks the target class. Most
 * branches follow one pattern: ParcelUtils.readObjectEnd gives an end position, a loop reads one
 * int header per field, the low 16 bits pick the field, known ids go through ParcelUtils readers
 * and other ids are skipped, then ensureAtEnd runs and the object is built. Types 0, 12 and 22
 * read without that framing, and types 4 and 16 post-process their values. newArray maps each type
 * to the same class, so change both methods together.
 */
package lorrirex;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.v4.os.ResultReceiver;

import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.AuthAccountRequest;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.SignInButtonConfig;
import com.google.android.gms.common.internal.zzb;
import com.google.android.gms.common.internal.zzr;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;
import com.google.android.gms.common.server.response.zak;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;
import com.google.android.gms.internal.crash.zzk;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zah;
import com.google.android.gms.signin.internal.zaj;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ParcelUtils;

/**
 * The raw Parcelable.Creator is implemented, so both methods return Object types and the concrete
 * class depends only on type.
 */
public final class SwitchingParcelCreator implements Parcelable.Creator {
    /**
     * Chooses the branch in both createFromParcel and newArray. Values 0 to 28 each map to one
     * class; any other value, negatives included, falls to the default branches that build zak.
     * Because it is final, one instance always produces the same class.
     */
    public final int type;

    /**
     * No range check is made, so an out-of-range type is not rejected and goes to the default
     * branches.
     */
    public SwitchingParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Fields may arrive in any order and any may be missing. A missing field keeps its local's
     * initial value: 0, false or null, or -1 for the long in type 10. A field id that appears
     * twice overwrites the earlier value, since each read simply reassigns the local.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each case returns directly, so no outer branch falls through into another.
        switch (type) {
            // Type 0 has no header framing: the parcel holds only a strong binder, which becomes
            // the receiver's callback.
            case 0: {
                ResultReceiver receiver = new ResultReceiver();
                // A binder written as null is read back as null; callback then stays null and null
                // is stored in a.
                IBinder binder = parcel.readStrongBinder();
                int transactionCode = ResultReceiverStub.TRANSACTION_CODE;
                ResultReceiverCallback callback = null;
                if (binder != null) {
                    // use the local implementation when the binder lives in this process, else wrap it in a proxy
                    IInterface local = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
                    // A same-process object that already implements ResultReceiverCallback is used
                    // as it is, without a proxy around it.
                    if (local != null && local instanceof ResultReceiverCallback) {
                        callback = (ResultReceiverCallback) local;
                    } else {
                        // The proxy just keeps the binder in remote.
                        ResultReceiverProxy proxy = new ResultReceiverProxy();
                        callback = proxy;
                        proxy.remote = binder;
                    }
                }
                // The callback is set on a after the no-argument constructor has run, rather than
                // passed to it.
                receiver.a = callback;
                return receiver;
            }
            // Type 1 builds WebImage from ids 1 to 4, which the constructor takes in id order.
            case 1: {
                // end is the parcel position where this object's fields stop; the loop below reads
                // only while the position is before it.
                int end = ParcelUtils.readObjectEnd(parcel);
                Uri uri = null;
                int field3 = 0;
                int field4 = 0;
                int field1 = 0;
                // Each pass reads one field: an int header, then the value through a ParcelUtils
                // reader that is given that header.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Only the low 16 bits name the field. For example, a header of 0x00100003
                    // gives 0x0003 = 3, so the value goes into field3.
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        uri = (Uri) ParcelUtils.readParcelable(parcel, header, Uri.CREATOR);
                    } else if (fieldId == 3) {
                        field3 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        // Unknown ids are skipped rather than rejected, so a parcel with extra
                        // fields still decodes. The final else handles id 4.
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field4 = ParcelUtils.readInt(parcel, header);
                    }
                }
                // Runs once after the loop with the same end, so anything it checks covers the
                // whole object, not single fields.
                ParcelUtils.ensureAtEnd(parcel, end);
                return new WebImage(field1, uri, field3, field4);
            }
            // Type 2 reads only ids 2 and 3. An id 1 would be skipped like any unknown id.
            case 2: {
                int end = ParcelUtils.readObjectEnd(parcel);
                String field3 = null;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 2) {
                        field2 = ParcelUtils.readString(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field3 = ParcelUtils.readString(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // The constructor takes field 2 before field 3.
                return new zzk(field2, field3);
            }
            // Type 3 reads ids 1 to 12 into GoogleSignInAccount, each with its own case.
            case 3: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                String field5 = null;
                Uri uri = null;
                String field7 = null;
                String field9 = null;
                ArrayList scopes = null;
                String field11 = null;
                String field12 = null;
                long field8 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The switch uses the same mask as the if chains elsewhere: 65535 & header
                    // keeps the field id.
                    switch (65535 & header) {
                        case 1:
                            field1 = ParcelUtils.readInt(parcel, header);
                            break;
                        case 2:
                            field2 = ParcelUtils.readString(parcel, header);
                            break;
                        case 3:
                            field3 = ParcelUtils.readString(parcel, header);
                            break;
                        case 4:
                            field4 = ParcelUtils.readString(parcel, header);
                            break;
                        case 5:
                            field5 = ParcelUtils.readString(parcel, header);
                            break;
                        case 6:
                            uri = (Uri) ParcelUtils.readParcelable(parcel, header, Uri.CREATOR);
                            break;
                        case 7:
                            field7 = ParcelUtils.readString(parcel, header);
                            break;
                        case 8:
                            // Id 8 is the only long here and stays 0 when missing.
                            field8 = ParcelUtils.readLong(parcel, header);
                            break;
                        case 9:
                            field9 = ParcelUtils.readString(parcel, header);
                            break;
                        case 10:
                            // stays null, not an empty list, when id 10 is missing.
                            scopes = ParcelUtils.readTypedList(parcel, header, Scope.CREATOR);
                            break;
                        case 11:
                            field11 = ParcelUtils.readString(parcel, header);
                            break;
                        case 12:
                            field12 = ParcelUtils.readString(parcel, header);
                            break;
                        default:
                            ParcelUtils.skipField(parcel, header);
                            break;
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments follow id order 1 to 12, with uri in position 6 and scopes in position
                // 10.
                return new GoogleSignInAccount(field1, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
            }
            // Type 4 reads GoogleSignInOptions ids 1 to 9, then turns the extension list into a
            // map before building.
            case 4: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                ArrayList scopes = null;
                ArrayList extensions = null;
                Account account = null;
                String field7 = null;
                String field8 = null;
                boolean field5 = false;
                boolean field6 = false;
                // The three flags are declared out of order but are read into their own ids 4, 5
                // and 6.
                boolean field4 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch (65535 & header) {
                        case 1:
                            field1 = ParcelUtils.readInt(parcel, header);
                            break;
                        case 2:
                            scopes = ParcelUtils.readTypedList(parcel, header, Scope.CREATOR);
                            break;
                        case 3:
                            account = (Account) ParcelUtils.readParcelable(parcel, header, Account.CREATOR);
                            break;
                        case 4:
                            field4 = ParcelUtils.readBoolean(parcel, header);
                            break;
                        case 5:
                            field5 = ParcelUtils.readBoolean(parcel, header);
                            break;
                        case 6:
                            field6 = ParcelUtils.readBoolean(parcel, header);
                            break;
                        case 7:
                            field7 = ParcelUtils.readString(parcel, header);
                            break;
                        case 8:
                            field8 = ParcelUtils.readString(parcel, header);
                            break;
                        case 9:
                            // Each element is decoded with the type 5 layout's class creator. The
                            // list becomes a map only after the loop.
                            extensions = ParcelUtils.readTypedList(parcel, header, GoogleSignInOptionsExtensionParcelable.CREATOR);
                            break;
                        default:
                            ParcelUtils.skipField(parcel, header);
                            break;
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                Creator creator = GoogleSignInOptions.CREATOR;
                // The map is always created, so a parcel without id 9 gives the constructor an
                // empty map, never null.
                HashMap extensionMap = new HashMap();
                if (extensions != null) {
                    for (Object element : extensions) {
                        // Iterating the raw ArrayList yields Object, hence the cast.
                        GoogleSignInOptionsExtensionParcelable extension = (GoogleSignInOptionsExtensionParcelable) element;
                        // Keys are the extension's b value boxed as Integer. Two extensions with
                        // the same b keep only the later one in list order: [x(b=1), y(b=1)] gives
                        // {1: y}.
                        extensionMap.put(Integer.valueOf(extension.b), extension);
                    }
                }
                // The constructor receives the map, not the list read from id 9.
                return new GoogleSignInOptions(field1, scopes, account, field4, field5, field6, field7, field8, extensionMap);
            }
            // Type 5 reads two ints and a Bundle for GoogleSignInOptionsExtensionParcelable, in id
            // order.
            case 5: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                int field2 = 0;
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        // In this nesting, id 3 reads the bundle and every other id besides 1 and
                        // 2 is skipped.
                        if (fieldId != 3) {
                            ParcelUtils.skipField(parcel, header);
                        } else {
                            bundle = ParcelUtils.readBundle(parcel, header);
                        }
                    } else {
                        field2 = ParcelUtils.readInt(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // bundle stays null when id 3 is missing.
                return new GoogleSignInOptionsExtensionParcelable(field1, field2, bundle);
            }
            // Type 6 reads two ints and an Intent into zaa, passed in id order.
            case 6: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                int field2 = 0;
                Intent intent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        // The nesting matches type 5: id 3 reads the intent, and other unknown ids
                        // are skipped.
                        if (fieldId != 3) {
                            ParcelUtils.skipField(parcel, header);
                        } else {
                            intent = (Intent) ParcelUtils.readParcelable(parcel, header, Intent.CREATOR);
                        }
                    } else {
                        field2 = ParcelUtils.readInt(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                return new zaa(field1, field2, intent);
            }
            // Type 7 reads an int and a nested ResolveAccountRequest, which is decoded with that
            // class's CREATOR inside this object's bounds.
            case 7: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                ResolveAccountRequest resolveAccountRequest = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        resolveAccountRequest = (ResolveAccountRequest) ParcelUtils.readParcelable(parcel, header, ResolveAccountRequest.CREATOR);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments are in id order 1, 2.
                return new zah(field1, resolveAccountRequest);
            }
            // Type 8 reads an int, a nested ConnectionResult and a nested ResolveAccountResponse
            // for zaj.
            case 8: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                ConnectionResult connectionResult = null;
                ResolveAccountResponse resolveAccountResponse = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        connectionResult = (ConnectionResult) ParcelUtils.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId != 3) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        resolveAccountResponse = (ResolveAccountResponse) ParcelUtils.readParcelable(parcel, header, ResolveAccountResponse.CREATOR);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments are in id order 1, 2, 3. A missing nested object is passed as null.
                return new zaj(field1, connectionResult, resolveAccountResponse);
            }
            // Type 9 rebuilds ConnectionResult from ids 1 to 4.
            case 9: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field2 = 0;
                String field4 = null;
                int field1 = 0;
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        field2 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 3) {
                        pendingIntent = (PendingIntent) ParcelUtils.readParcelable(parcel, header, PendingIntent.CREATOR);
                    } else if (fieldId != 4) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field4 = ParcelUtils.readString(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments follow id order 1, 2, 3, 4, though the locals are declared in another
                // order.
                return new ConnectionResult(field1, field2, pendingIntent, field4);
            }
            // Type 10 rebuilds Feature from a string, an int and a long.
            case 10: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field2 = 0;
                // Starts at -1 rather than 0, so a parcel without id 3 gives Feature -1.
                long field3 = -1;
                String field1 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readString(parcel, header);
                    } else if (fieldId == 2) {
                        field2 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field3 = ParcelUtils.readLong(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // The constructor order differs from the ids: id 1, then id 3, then id 2.
                return new Feature(field1, field3, field2);
            }
            // Type 11 reads a string, a binder and two flags for
            // com.google.android.gms.common.zzk, a different class from the zzk imported for type
            // 2.
            case 11: {
                int end = ParcelUtils.readObjectEnd(parcel);
                String field1 = null;
                IBinder binder = null;
                boolean field4 = false;
                boolean field3 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readString(parcel, header);
                    } else if (fieldId == 2) {
                        // Here the binder is a framed field read through ParcelUtils, unlike the
                        // bare binders of types 0 and 22.
                        binder = ParcelUtils.readBinder(parcel, header);
                    } else if (fieldId == 3) {
                        field3 = ParcelUtils.readBoolean(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field4 = ParcelUtils.readBoolean(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // The flags are passed as id 3, then id 4.
                return new com.google.android.gms.common.zzk(field1, binder, field3, field4);
            }
            // Type 12 hands the whole parcel to ParcelImpl, which reads its own layout. No end
            // position or header loop is used.
            case 12:
                return new ParcelImpl(parcel);
            // Type 13 rebuilds Scope from an int and a string, in id order.
            case 13: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field2 = ParcelUtils.readString(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                return new Scope(field1, field2);
            }
            // Type 14 rebuilds Status. Id 1000 fits in the 16-bit mask, so it is matched like any
            // other id.
            case 14: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                String field2 = null;
                int field1000 = 0;
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        field2 = ParcelUtils.readString(parcel, header);
                    } else if (fieldId == 3) {
                        pendingIntent = (PendingIntent) ParcelUtils.readParcelable(parcel, header, PendingIntent.CREATOR);
                    } else if (fieldId != 1000) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field1000 = ParcelUtils.readInt(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments start with id 1000, then ids 1, 3 and 2. For example, ids 1000=1, 1=16
                // and 2="msg" with no id 3 give new Status(1, 16, null, "msg").
                return new Status(field1000, field1, pendingIntent, field2);
            }
            // Type 15 rebuilds BitmapTeleporter from an int, a ParcelFileDescriptor and an int.
            case 15: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field3 = 0;
                int field1 = 0;
                ParcelFileDescriptor parcelFileDescriptor = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        parcelFileDescriptor = (ParcelFileDescriptor) ParcelUtils.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
                    } else if (fieldId != 3) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field3 = ParcelUtils.readInt(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments are in id order 1, 2, 3.
                return new BitmapTeleporter(field1, parcelFileDescriptor, field3);
            }
            // Type 16 rebuilds DataHolder. It then fills in state the parcel does not carry: a
            // name-to-index lookup and per-window row offsets.
            case 16: {
                int end = ParcelUtils.readObjectEnd(parcel);
                String[] columns = null;
                CursorWindow[] windows = null;
                Bundle bundle = null;
                int field3 = 0;
                int field1000 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        // Id 1 is read by hand rather than through a ParcelUtils reader: the size
                        // comes from the header, and a size of 0 means a null column array.
                        int size = ParcelUtils.readFieldSize(parcel, header);
                        int dataPosition = parcel.dataPosition();
                        if (size == 0) {
                            columns = null;
                        } else {
                            String[] stringArray = parcel.createStringArray();
                            // Jumps to the start position plus the declared size, so the next
                            // header is read from the right place however many bytes
                            // createStringArray used. A start of 200 and a size of 36 put the
                            // position at 236.
                            parcel.setDataPosition(dataPosition + size);
                            columns = stringArray;
                        }
                    } else if (fieldId == 2) {
                        windows = (CursorWindow[]) ParcelUtils.readTypedArray(parcel, header, CursorWindow.CREATOR);
                    } else if (fieldId == 3) {
                        field3 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        // In this nesting, id 1000 is read as an int, id 4 as a bundle, and other
                        // unknown ids are skipped.
                        if (fieldId != 1000) {
                            ParcelUtils.skipField(parcel, header);
                        } else {
                            field1000 = ParcelUtils.readInt(parcel, header);
                        }
                    } else {
                        bundle = ParcelUtils.readBundle(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // The constructor takes id 1000 first, then ids 1, 2, 3 and 4.
                DataHolder dataHolder = new DataHolder(field1000, columns, windows, field3, bundle);
                // c gets a fresh Bundle. The loop then maps each string in b to its index, so a
                // repeated name keeps its later index: b = ["id", "name"] gives c {"id": 0,
                // "name": 1}.
                dataHolder.c = new Bundle();
                int columnIndex = 0;
                // The loop reads dataHolder.b rather than the local columns, so it works from
                // whatever array the constructor stored.
                while (true) {
                    String[] columnNames = dataHolder.b;
                    if (columnIndex >= columnNames.length) {
                        break;
                    }
                    dataHolder.c.putInt(columnNames[columnIndex], columnIndex);
                    columnIndex++;
                }
                // d is read back from the holder, and g gets one slot per window in it.
                CursorWindow[] holderWindows = dataHolder.d;
                dataHolder.g = new int[holderWindows.length];
                int rowOffset = 0;
                for (int windowIndex = 0; windowIndex < holderWindows.length; windowIndex++) {
                    dataHolder.g[windowIndex] = rowOffset;
                    // Each window's slot gets the running total. The next total adds that window's
                    // row count minus the gap between the total and the window's start. Windows
                    // (start 0, 10 rows) and (start 10, 5 rows) give g = [0, 10] and a total of
                    // 15. If the second window started at 8, the total would be 10 + 5 - 2 = 13.
                    rowOffset += holderWindows[windowIndex].getNumRows() - (rowOffset - holderWindows[windowIndex].getStartPosition());
                }
                return dataHolder;
            }
            // Type 17 rebuilds AuthAccountRequest. Ids 4 and 5 are nullable Integers decoded by
            // hand.
            case 17: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                IBinder binder = null;
                Scope[] scopes = null;
                Integer field4 = null;
                Integer field5 = null;
                Account account = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch (65535 & header) {
                        case 1:
                            field1 = ParcelUtils.readInt(parcel, header);
                            // continue and break act the same here, because the switch is the
                            // loop's last statement; both move on to the next header.
                            continue;
                        case 2:
                            binder = ParcelUtils.readBinder(parcel, header);
                            continue;
                        case 3:
                            scopes = (Scope[]) ParcelUtils.readTypedArray(parcel, header, Scope.CREATOR);
                            continue;
                        case 4:
                            // A size of 0 means the Integer was written as null. Otherwise the
                            // size is checked against 4 bytes before one int is read.
                            int size4 = ParcelUtils.readFieldSize(parcel, header);
                            if (size4 == 0) {
                                field4 = null;
                                break;
                            } else {
                                ParcelUtils.checkFieldSize(parcel, size4, 4);
                                field4 = Integer.valueOf(parcel.readInt());
                                break;
                            }
                        case 5:
                            int size5 = ParcelUtils.readFieldSize(parcel, header);
                            // Id 5 follows the same null-or-int rule as id 4.
                            if (size5 == 0) {
                                field5 = null;
                                break;
                            } else {
                                ParcelUtils.checkFieldSize(parcel, size5, 4);
                                field5 = Integer.valueOf(parcel.readInt());
                                break;
                            }
                        case 6:
                            account = (Account) ParcelUtils.readParcelable(parcel, header, Account.CREATOR);
                            continue;
                        default:
                            ParcelUtils.skipField(parcel, header);
                            continue;
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Missing ids 4 and 5 reach the constructor as null, not 0.
                return new AuthAccountRequest(field1, binder, scopes, field4, field5, account);
            }
            // Type 18 rebuilds ClientIdentity from an int and a string, in id order.
            case 18: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                String field2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field2 = ParcelUtils.readString(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                return new ClientIdentity(field1, field2);
            }
            // Type 19 rebuilds ResolveAccountRequest. Id 4 is a nested GoogleSignInAccount decoded
            // with that class's CREATOR.
            case 19: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field3 = 0;
                int field1 = 0;
                GoogleSignInAccount googleSignInAccount = null;
                Account account = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        account = (Account) ParcelUtils.readParcelable(parcel, header, Account.CREATOR);
                    } else if (fieldId == 3) {
                        field3 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        googleSignInAccount = (GoogleSignInAccount) ParcelUtils.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments follow id order 1, 2, 3, 4, not the order the locals are declared in.
                return new ResolveAccountRequest(field1, account, field3, googleSignInAccount);
            }
            // Type 20 rebuilds ResolveAccountResponse from an int, a binder, a nested
            // ConnectionResult and two flags, all passed in id order.
            case 20: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                IBinder binder = null;
                ConnectionResult connectionResult = null;
                boolean field4 = false;
                boolean field5 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        binder = ParcelUtils.readBinder(parcel, header);
                    } else if (fieldId == 3) {
                        connectionResult = (ConnectionResult) ParcelUtils.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    } else if (fieldId == 4) {
                        field4 = ParcelUtils.readBoolean(parcel, header);
                    } else if (fieldId != 5) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field5 = ParcelUtils.readBoolean(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                return new ResolveAccountResponse(field1, binder, connectionResult, field4, field5);
            }
            // Type 21 rebuilds SignInButtonConfig from three ints and a Scope array, in id order.
            case 21: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field2 = 0;
                int field1 = 0;
                int field3 = 0;
                Scope[] scopes = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        field2 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 3) {
                        field3 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 4) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        scopes = (Scope[]) ParcelUtils.readTypedArray(parcel, header, Scope.CREATOR);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                return new SignInButtonConfig(field1, field2, field3, scopes);
            }
            // Type 22 has no framing: the parcel holds only a strong binder, which ends up in a.
            case 22: {
                BinderWrapper binderWrapper = new BinderWrapper();
                binderWrapper.a = null;
                binderWrapper.a = parcel.readStrongBinder();
                return binderWrapper;
            }
            // Type 23 reads a Bundle and a Feature array. It sets them as a and b on a zzb made by
            // its no-argument constructor, rather than passing them to a constructor.
            case 23: {
                int end = ParcelUtils.readObjectEnd(parcel);
                Bundle bundle = null;
                Feature[] features = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        bundle = ParcelUtils.readBundle(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        features = (Feature[]) ParcelUtils.readTypedArray(parcel, header, Feature.CREATOR);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                zzb featureBundle = new zzb();
                featureBundle.a = bundle;
                featureBundle.b = features;
                return featureBundle;
            }
            // Type 24 rebuilds GetServiceRequest from up to eleven fields. Id 9 is never kept.
            case 24: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field2 = 0;
                int field1 = 0;
                int field3 = 0;
                String field4 = null;
                IBinder binder = null;
                Scope[] scopes = null;
                Bundle bundle = null;
                Account account = null;
                Feature[] field10 = null;
                Feature[] field11 = null;
                boolean field12 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch (65535 & header) {
                        case 1:
                            field1 = ParcelUtils.readInt(parcel, header);
                            continue;
                        case 2:
                            field2 = ParcelUtils.readInt(parcel, header);
                            continue;
                        case 3:
                            field3 = ParcelUtils.readInt(parcel, header);
                            continue;
                        case 4:
                            field4 = ParcelUtils.readString(parcel, header);
                            continue;
                        case 5:
                            binder = ParcelUtils.readBinder(parcel, header);
                            continue;
                        case 6:
                            scopes = (Scope[]) ParcelUtils.readTypedArray(parcel, header, Scope.CREATOR);
                            continue;
                        case 7:
                            bundle = ParcelUtils.readBundle(parcel, header);
                            continue;
                        case 8:
                            account = (Account) ParcelUtils.readParcelable(parcel, header, Account.CREATOR);
                            continue;
                        case 9:
                        // case 9 shares the default label, so id 9 is skipped like any unknown id.
                        // The labels after default still match their own ids, since a Java switch
                        // does not depend on label order.
                        default:
                            ParcelUtils.skipField(parcel, header);
                            continue;
                        case 10:
                            field10 = (Feature[]) ParcelUtils.readTypedArray(parcel, header, Feature.CREATOR);
                            continue;
                        case 11:
                            field11 = (Feature[]) ParcelUtils.readTypedArray(parcel, header, Feature.CREATOR);
                            continue;
                        case 12:
                            field12 = ParcelUtils.readBoolean(parcel, header);
                            continue;
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // Arguments are ids 1 to 8, then 10, 11 and 12.
                return new GetServiceRequest(field1, field2, field3, field4, binder, scopes, bundle, account, field10, field11, field12);
            }
            // Type 25 keeps only id 1, an int, for zzr; every other id is skipped.
            case 25: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((65535 & header) != 1) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field1 = ParcelUtils.readInt(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                return new zzr(field1);
            }
            // Type 26 rebuilds FavaDiagnosticsEntity from two ints and a string.
            case 26: {
                int end = ParcelUtils.readObjectEnd(parcel);
                String field2 = null;
                int field1 = 0;
                int field3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        field2 = ParcelUtils.readString(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field3 = ParcelUtils.readInt(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // The constructor order is id 1, id 3, then id 2.
                return new FavaDiagnosticsEntity(field1, field3, field2);
            }
            // Type 27 reads an int and a nested StringToIntConverter for the converter-package
            // zaa.
            case 27: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                StringToIntConverter stringToIntConverter = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId != 2) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        stringToIntConverter = (StringToIntConverter) ParcelUtils.readParcelable(parcel, header, StringToIntConverter.CREATOR);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // The qualified name is needed because zaa already names the signin class imported
                // for type 6.
                return new com.google.android.gms.common.server.converter.zaa(field1, stringToIntConverter);
            }
            // Type 28 reads an int, a string and a nested FastJsonResponse$Field for zam, in id
            // order.
            case 28: {
                int end = ParcelUtils.readObjectEnd(parcel);
                int field1 = 0;
                String field2 = null;
                FastJsonResponse$Field fastJsonResponse$Field = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = 65535 & header;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        field2 = ParcelUtils.readString(parcel, header);
                    } else if (fieldId != 3) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        fastJsonResponse$Field = (FastJsonResponse$Field) ParcelUtils.readParcelable(parcel, header, FastJsonResponse$Field.CREATOR);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                return new zam(field1, field2, fastJsonResponse$Field);
            }
            // Any type outside 0 to 28, negatives included, lands here. It decodes zak from an
            // int, a list of zal and a string.
            default: {
                int end = ParcelUtils.readObjectEnd(parcel);
                String field3 = null;
                ArrayList entries = null;
                int field1 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    int fieldId = header & 65535;
                    if (fieldId == 1) {
                        field1 = ParcelUtils.readInt(parcel, header);
                    } else if (fieldId == 2) {
                        entries = ParcelUtils.readTypedList(parcel, header, zal.CREATOR);
                    } else if (fieldId != 3) {
                        ParcelUtils.skipField(parcel, header);
                    } else {
                        field3 = ParcelUtils.readString(parcel, header);
                    }
                }
                ParcelUtils.ensureAtEnd(parcel, end);
                // The constructor order is id 1, id 3, then id 2.
                return new zak(field1, field3, entries);
            }
        }
    }

    /**
     * Allocates an array of the class that createFromParcel builds for the same type; every case
     * here must match the one above. Elements start as null, and a negative i throws
     * NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int i) {
        switch (type) {
            case 0:
                return new ResultReceiver[i];
            case 1:
                return new WebImage[i];
            case 2:
                return new zzk[i];
            case 3:
                return new GoogleSignInAccount[i];
            case 4:
                return new GoogleSignInOptions[i];
            case 5:
                return new GoogleSignInOptionsExtensionParcelable[i];
            case 6:
                return new zaa[i];
            case 7:
                return new zah[i];
            case 8:
                return new zaj[i];
            case 9:
                return new ConnectionResult[i];
            case 10:
                return new Feature[i];
            case 11:
                // The qualified name keeps this class apart from the zzk imported for type 2.
                return new com.google.android.gms.common.zzk[i];
            case 12:
                return new ParcelImpl[i];
            case 13:
                return new Scope[i];
            case 14:
                return new Status[i];
            case 15:
                return new BitmapTeleporter[i];
            case 16:
                return new DataHolder[i];
            case 17:
                return new AuthAccountRequest[i];
            case 18:
                return new ClientIdentity[i];
            case 19:
                return new ResolveAccountRequest[i];
            case 20:
                return new ResolveAccountResponse[i];
            case 21:
                return new SignInButtonConfig[i];
            case 22:
                return new BinderWrapper[i];
            case 23:
                return new zzb[i];
            case 24:
                return new GetServiceRequest[i];
            case 25:
                return new zzr[i];
            case 26:
                return new FavaDiagnosticsEntity[i];
            case 27:
                return new com.google.android.gms.common.server.converter.zaa[i];
            case 28:
                return new zam[i];
            // Matches the createFromParcel default, so any unlisted type gets zak arrays.
            default:
                return new zak[i];
        }
    }
}
