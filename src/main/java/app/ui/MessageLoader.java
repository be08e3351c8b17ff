package app.ui;

import android.content.Context;

/**
 * Messages of the app by their numeric code: the strings message_&lt;code&gt; and
 * message_&lt;code&gt;_title, formatted with args when given.
 */
public final class MessageLoader {

    private MessageLoader() {
    }

    /** Returns {message, title}; an unknown code gives empty strings. */
    public static String[] load(Context context, int code, Object[] args) {
        String[] texts = {"message_" + code, "message_" + code + "_title"};
        for (int i = 0; i < texts.length; i++) {
            int id = context.getResources().getIdentifier(texts[i], "string", context.getPackageName());
            texts[i] = id == 0 ? "" : args == null ? context.getString(id) : context.getString(id, args);
        }
        return texts;
    }
}
