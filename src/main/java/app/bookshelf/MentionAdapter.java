/*
 * Filters a list of name strings against the last mention typed in a constraint and serves the
 * matches as rows. The Filter finds the last marker-led token, keeps candidates whose lowercased
 * prefix of the token's length follows the marker inside it, and publishes them as filteredItems
 * for getCount, getItem and getView. A pick is turned back into text by replacing everything after
 * the last marker with the lowercased choice.
 */
package app.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.solrodex.cmoatab.R;

public class MentionAdapter extends BaseAdapter implements Filterable {
    private List allItems;
    /**
     * Stays null until the first filter pass publishes, and is replaced as a whole on each pass.
     */
    private List filteredItems;
    private Context context;
    /**
     * Used to build the token pattern and matched literally in matchesMention and
     * convertResultToString.
     */
    private String mentionMarker = "@";

    public MentionAdapter(Context context, List items) {
        this.allItems = items;
        this.context = context;
    }

    protected boolean matchesMention(String constraint, String item, int start, int end) {
        int searchLength = end - start - 1;
        String query = constraint.substring(start, end).toLowerCase();
        // A bare marker gives 0 and no match (start and end both 0) gives -1, so neither yields
        // candidates.
        if (searchLength <= 0) {
            return false;
        } else if (item.length() <= searchLength) {
            return false;
        } else {
            return query.contains(mentionMarker + item.substring(0, searchLength).toLowerCase()) ? true : false;
        }
    }

    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            private String lastConstraint;
            // One or more markers, then letters, digits, dots or spaces, so a token can run past a
            // space.
            private final Pattern mentionPattern = Pattern
                    .compile(mentionMarker + "+[A-Za-z0-9. ]*");

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Keeps the text up to and including the last marker, then appends the lowercased
                // pick, so "hi @jo" with "John" becomes "hi @john". With no marker the result is
                // empty.
                if (lastConstraint != null) {
                    int startIndex = lastConstraint.lastIndexOf(mentionMarker);

                    if (startIndex != -1) {
                        return lastConstraint.substring(0, startIndex + 1) + resultValue.toString().toLowerCase();
                    }
                }
                return "";
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List newItems = new ArrayList();

                // Saved for convertResultToString, which builds the replacement from the last
                // filtered text.
                lastConstraint = constraint != null ? constraint.toString() : null;

                if (constraint != null && !constraint.equals("")) {
                    int startIndex = 0;
                    int endIndex = 0;
                    Matcher m = mentionPattern.matcher(lastConstraint);

                    // Only the last match survives the loop, so with several mentions only the
                    // final one is filtered.
                    while (m.find()) {
                        try {
                            startIndex = m.start();
                            endIndex = m.end();
                        } catch (Exception e) {
                        }
                    }
                    for (String item : (List<String>) allItems) {
                        if (matchesMention(constraint.toString(), item, startIndex, endIndex)) {
                            newItems.add(item);
                        }
                    }
                }
                results.values = newItems;
                results.count = newItems.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result invalidates the data set instead of signalling a change.
                filteredItems = (List) results.values;

                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    /**
     * Positions double as IDs, so IDs shift whenever the filtered list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup container) {
        String mention = (String) getItem(position);

        // Reuses a recycled row when given one; otherwise inflates mention_list_item.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mention_list_item, null);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mention);

        View divider = convertView.findViewById(R.id.mention_divider);
        // INVISIBLE keeps the divider's layout space on the last row.
        if (position == filteredItems.size() - 1) {
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
