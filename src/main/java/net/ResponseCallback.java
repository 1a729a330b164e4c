package net;

import app.ui.Api;
import app.ui.TaskRunnable;
import java.io.IOException;
import kotlin.jvm.functions.Function2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a reply to callback on the main thread as (reply, error). A 2xx reply has a null error;
 * any other status gives the reply's "error" code, 401 giving "unauthorized"; a transport failure
 * gives "network" with an empty reply.
 */
public final class ResponseCallback implements Callback {
    public final Function2 callback;
    public final Request request;
    public final int kind;

    public ResponseCallback(Function2 callback, Request request, int kind) {
        this.callback = callback;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Api.mainHandler.post(new TaskRunnable(1, callback));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        JSONObject reply;
        try (ResponseBody body = response.body()) {
            String text = body == null ? "" : body.string();
            try {
                reply = new JSONObject(text.isEmpty() ? "{}" : text);
            } catch (JSONException e) {
                reply = new JSONObject();
            }
        }
        String error = null;
        if (response.code() == 401) {
            error = "unauthorized";
        } else if (!response.isSuccessful()) {
            error = reply.optString("error", "server");
        }
        JSONObject result = reply;
        String code = error;
        Api.mainHandler.post(() -> callback.invoke(result, code));
    }
}
