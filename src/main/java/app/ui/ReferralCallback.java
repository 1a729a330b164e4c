/*
 * Serves as two Kotlin callbacks bound to one TextView: as a one-argument function it shows an
 * integer as a count badge, and as a two-argument function it takes a JSON reply and an error
 * string and, on success, writes the reply's id into the view.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.zaltavik.mouta.HomeActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ReferralCallback implements kotlin.jvm.functions.Function1, kotlin.jvm.functions.Function2 {
    public final TextView view;
    
    public ReferralCallback(TextView view) {
        super();
        this.view = view;
    }
    
    @Override
    public final Object invoke(Object obj) {
        int i = (Integer)obj;
        int noFlag = HomeActivity.NO_FLAG;
        // Counts above 99 are capped for display, so 150 shows as "99+" while 7 shows as "7".
        String displayCount = (i > 99) ? "99+" : String.valueOf(i);
        this.view.setText(displayCount);
        // Zero or negative counts hide the badge completely.
        this.view.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }
    
    @Override
    public final Object invoke(Object obj, Object obj2) {
        JSONObject jsonObject = (JSONObject)obj;
        String error = (String)obj2;
        Intrinsics.checkNotNullParameter(jsonObject, "reply");
        if (error == null) {
            String optString = jsonObject.optString("id");
            Intrinsics.checkNotNull(optString);
            String id = optString;
            // An empty or missing id, like any non-null error, leaves the view's current text
            // untouched.
            if (id.length() <= 0) {
                id = null;
            }
            if (id != null) {
                this.view.setText((CharSequence)id);
            }
        }
        return Unit.INSTANCE;
    }
}
