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
            case 3:
                // The chat list; a failed poll leaves the rows as they are.
                if (error == null) {
                    ((com.zaltavik.mouta.ChatActivity) this.target).showMessages((org.json.JSONObject) reply);
                }
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
