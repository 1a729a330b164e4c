/*
 * Small callbacks that hold no activity reference, selected by kind and used through either the
 * one-argument or the two-argument function form. The one-argument form formats a byte as two hex
 * digits for kind 2 and for unlisted kinds; otherwise it checks or casts its argument and returns
 * Unit. The two-argument form takes a JSON reply plus an error string. Kind 8 uses a successful
 * reply to show an incoming partner invite on the resumed activity, and the other kinds return
 * Unit. A kind must be invoked through the form whose switch lists it, because in the other form
 * it reaches the default branch, whose cast throws for an argument of the wrong type.
 */
package app.ui;

import android.app.Activity;

import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.MainActivity;
import com.zaltavik.mouta.PartnerActivity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

public final class ReplyHandler implements Function1, Function2 {

    public final int kind;


    public ReplyHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj) {
        int kind = this.kind;

        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter((JSONObject) obj, "it");
                return Unit.INSTANCE;

            }
            case 1: {
                // Kinds 1, 3, 5 and 6 unbox the argument as a Float, so a null or non-Float
                // argument throws.
                float f = ((Float) obj).floatValue();
                Set set = VoiceSession.textEventTypes;
                return Unit.INSTANCE;

            }
            case 2: {
                Object[] args = {(Byte) obj};
                // %02x on a Byte prints its unsigned value in lowercase with zero padding: 10
                // gives 0a and -1 gives ff.
                String str = String.format("%02x", Arrays.copyOf(args, 1));
                return str;

            }
            case 3: {
                float f2 = ((Float) obj).floatValue();
                int instanceCount = DialogActivity.MARKER;
                return Unit.INSTANCE;

            }
            case 5: {
                float f2 = ((Float) obj).floatValue();
                LinkedHashMap results = ExamActivity.results;
                return Unit.INSTANCE;

            }
            case 6: {
                float f2 = ((Float) obj).floatValue();
                Regex laughPattern = MainActivity.laughPattern;
                return Unit.INSTANCE;

            }
            case 10: {
                Intrinsics.checkNotNullParameter((UserSettings) obj, "it");
                return Unit.INSTANCE;

            }
            default: {
                Object[] args2 = {(Byte) obj};
                String str2 = String.format("%02x", Arrays.copyOf(args2, 1));
                return str2;

            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        int kind = this.kind;

        switch (kind) {
            case 4: {
                LinkedHashMap results = ExamActivity.results;
                Intrinsics.checkNotNullParameter((JSONObject) obj, "<unused var>");
                return Unit.INSTANCE;

            }
            case 7: {
                List levels = PartnerActivity.levels;
                Intrinsics.checkNotNullParameter((JSONObject) obj, "<unused var>");
                return Unit.INSTANCE;

            }
            case 8: {
                Intrinsics.checkNotNullParameter((JSONObject) obj, "reply");
                // Only a reply without an error is examined, so a failed request shows nothing.
                if (((String) obj2) == null) {
                    Activity resumedActivity = PartnerInviteNotifier.resumedActivity;
                    if (resumedActivity != null) {
                        PartnerInviteNotifier partnerInviteNotifier = PartnerInviteNotifier.INSTANCE;
                        // The invite is shown only when a resumed activity is recorded and
                        // canShowInvite accepts it. optJSONObject returns null when incoming is
                        // absent or is not an object, and in that case no invite is shown.
                        if (PartnerInviteNotifier.canShowInvite(resumedActivity)) {
                            JSONObject optJSONObject = ((JSONObject) obj).optJSONObject("incoming");
                            if (optJSONObject != null) {
                                PartnerInviteNotifier.showInvite(resumedActivity, optJSONObject, false);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;

            }
            default: {
                Intrinsics.checkNotNullParameter((JSONObject) obj, "<unused var>");
                return Unit.INSTANCE;

            }
        }
    }
}
