/*
 * Handles replies from Api calls, plus a share-button click, for several screens. The type chooses
 * the screen, and the three captured fields hold a view or activity, an extra value and a
 * serializable. The two-argument invoke receives a JSON reply and an error string that is null on
 * success. For each screen it re-enables the triggering control, shows a result toast, dismisses a
 * dialog and reloads data, or polls the state of a duo exam room. The one-argument invoke ignores
 * type and builds a referral share message.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ReferralActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public final class ReplyHandler3 implements Function2, Function1 {
    public final int type;
    public final Object voiceExt;
    public final Serializable voiceMsg;
    public final KeyEvent.Callback voiceSession;

    /**
     * The two constructors differ only in parameter order. Both store the same three captured
     * values plus the type.
     */
    public ReplyHandler3(KeyEvent.Callback callback, Serializable serializable, Object value, int i) {
        this.type = i;
        this.voiceSession = callback;
        this.voiceMsg = serializable;
        this.voiceExt = value;
    }

    public ReplyHandler3(KeyEvent.Callback callback, Object value, Serializable serializable, int i) {
        this.type = i;
        this.voiceSession = callback;
        this.voiceExt = value;
        this.voiceMsg = serializable;
    }

    @Override
    public final Object invoke(Object clicked) {
        String quantityString;
        Button button = (Button) clicked;
        int zero = ReferralActivity.ZERO;
        Intrinsics.checkNotNullParameter(button, "it");
        String code = (String) this.voiceMsg;
        // A missing bonusDays reads as 0 through optInt, which leaves the gift text empty.
        int optInt = ((JSONObject) this.voiceExt).optInt("bonusDays");
        ReferralActivity referralActivity = (ReferralActivity) this.voiceSession;
        if (optInt > 0) {
            // Example: bonusDays 3 selects the plural form for 3 and passes 3 as the format
            // argument.
            quantityString = referralActivity.getResources().getQuantityString(R.plurals.referral_share_gift, optInt, Integer.valueOf(optInt));
            Intrinsics.checkNotNull(quantityString);
        } else {
            quantityString = "";
        }
        // The share text is filled with the code, the gift text and the Api base URL with a
        // trailing slash appended.
        String shareText = referralActivity.getString(R.string.referral_share_text, code, quantityString, Api.baseUrl + "/");
        Intrinsics.checkNotNullExpressionValue(shareText, "getString(...)");
        try {
            // Any Throwable from starting the chooser is dropped, and the click still returns
            // Unit.
            referralActivity.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", shareText), referralActivity.getString(R.string.referral_share)));
        } catch (Throwable unused) {
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object replyArg, Object errorArg) {
        Serializable serializable = this.voiceMsg;
        KeyEvent.Callback callback = this.voiceSession;
        JSONObject reply = (JSONObject) replyArg;
        String error = (String) errorArg;
        switch (this.type) {
            case 0: {
                int initialTab = AdminActivity.INITIAL_TAB;
                int messageRes;
                // The reply must be non-null even though only error is read; a null reply throws
                // here.
                Intrinsics.checkNotNullParameter(reply, "<unused var>");
                ((TextView) callback).setEnabled(true);
                if (error == null) {
                    String action = (String) serializable;
                    // On success the message depends on the captured action: "add" gives the added
                    // text, and any other action gives the removed text.
                    if (action.equals("add")) {
                        messageRes = R.string.admin_collab_added;
                    } else {
                        messageRes = R.string.admin_collab_removed;
                    }
                } else if (error.equals("email_invalid")) {
                    messageRes = R.string.admin_collab_error_email;
                } else if (error.equals("is_admin")) {
                    messageRes = R.string.admin_collab_error_admin;
                } else {
                    messageRes = R.string.error_server;
                }
                Object adminActivity = this.voiceExt;
                Toast.makeText((AdminActivity) adminActivity, messageRes, 1).show();
                // The overview is reloaded only after a success.
                if (error == null) {
                    ((AdminActivity) adminActivity).loadOverview();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                int initialTab = AdminActivity.INITIAL_TAB;
                Intrinsics.checkNotNullParameter(reply, "<unused var>");
                ((Button) callback).setEnabled(true);
                int messageRes = error == null ? R.string.admin_saved : R.string.error_server;
                Object adminActivity = this.voiceExt;
                Toast.makeText((AdminActivity) adminActivity, messageRes, 1).show();
                if (error == null) {
                    // The dialog is read from the Ref.ObjectRef box when the reply arrives. A null
                    // element skips the dismiss, but the overview still reloads.
                    Dialog dialog = (Dialog) ((Ref.ObjectRef) serializable).element;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ((AdminActivity) adminActivity).loadOverview();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                List list = ChatActivity.reactionEmojis;
                Intrinsics.checkNotNullParameter(reply, "<unused var>");
                if (error == null) {
                    ChatActivity chatActivity = (ChatActivity) callback;
                    ViewGroup viewGroup = chatActivity.list;
                    // On success the captured LinearLayout row is removed from the list and the
                    // captured string key is dropped from emojiCounts. A list that was never set
                    // throws the uninitialized-property exception.
                    if (viewGroup != null) {
                        viewGroup.removeView((LinearLayout) this.voiceExt);
                        chatActivity.emojiCounts.remove((String) serializable);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("list");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(reply, "reply");
                ExamActivity examActivity = (ExamActivity) callback;
                // A finishing activity, or one that already has examJson, ignores the reply and
                // posts no new poll, so polling stops there.
                if (!examActivity.isFinishing() && examActivity.examJson == null) {
                    JSONObject room = reply.optJSONObject("room");
                    // An unauthorized error signs out and posts no further poll. Any other error
                    // reposts the poller after 2000 ms through koziView.
                    if (Intrinsics.areEqual(error, "unauthorized")) {
                        examActivity.signOut();
                    } else {
                        PartnerStatusPoller2 poller = (PartnerStatusPoller2) this.voiceExt;
                        if (error != null) {
                            View view = examActivity.koziView;
                            if (view != null) {
                                view.postDelayed(poller, 2000L);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("koziView");
                                throw null;
                            }
                        } else if (room != null && !Intrinsics.areEqual(reply.optString("state"), "partner_left")) {
                            // When the room's exam flag is set, the duo exam is fetched for the
                            // current roomId with the captured token and handed to
                            // ExamLoadCallback. Until then the poller reposts itself every 2
                            // seconds.
                            if (room.optBoolean("exam")) {
                                String token = (String) serializable;
                                Api.get("/exam/duo-prep?room=" + examActivity.roomId, token, new ExamLoadCallback(examActivity, 0));
                            } else {
                                View koziView = examActivity.koziView;
                                if (koziView != null) {
                                    koziView.postDelayed(poller, 2000L);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("koziView");
                                    throw null;
                                }
                            }
                        } else {
                            examActivity.showPartnerLeft();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                int zero = ReferralActivity.ZERO;
                Intrinsics.checkNotNullParameter(reply, "<unused var>");
                ((Button) callback).setEnabled(true);
                Object referralActivity = this.voiceExt;
                if (error == null) {
                    Dialog dialog = (Dialog) ((Ref.ObjectRef) serializable).element;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText((ReferralActivity) referralActivity, R.string.referral_redeem_done, 1).show();
                    ((ReferralActivity) referralActivity).loadReferral();
                } else {
                    Toast.makeText((ReferralActivity) referralActivity, ((ReferralActivity) referralActivity).errorMessage(error, 0L), 1).show();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
