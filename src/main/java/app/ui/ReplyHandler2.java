package app.ui;

import android.content.Context;

import app.ui2.Unit;

/**
 * Each kind is one small callback on target. c serves the reply kinds, as (reply, error); apply2
 * serves kind 6, which loads Kozi's sprites by key.
 */
public final class ReplyHandler2 implements l.p_2 {
    public final int kind;
    public final Object target;

    public ReplyHandler2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object apply2(Object key) {
        return SpriteCache.loadSprite((Context) this.target, (String) key);
    }

    @Override
    public final Object c(Object reply, Object error) {
        switch (this.kind) {
            case 1: {
                // The admin overview: the progress shown by loadOverview is hidden, then the
                // selected tab is drawn again from the new config.
                com.zaltavik.mouta.AdminActivity activity = (com.zaltavik.mouta.AdminActivity) this.target;
                m.d_2.e(reply, "reply");
                activity.progress.setVisibility(android.view.View.GONE);
                if (error != null) {
                    android.widget.Toast.makeText(activity, "network".equals(error) ? com.zaltavik.mouta.R.string.error_network : com.zaltavik.mouta.R.string.error_server, android.widget.Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
                activity.setConfig((org.json.JSONObject) reply);
                activity.selectTab(activity.getSelectedTab());
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
