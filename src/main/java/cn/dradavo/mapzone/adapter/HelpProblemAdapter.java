/*
 * Lists help problem titles as text rows; tapping a row starts SolutionActivity with that title
 * passed under the extra key PROBLEMNAME. Rows reuse a holder stored in the view tag, and the
 * divider is hidden under the last row only.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.SolutionActivity;

import java.util.ArrayList;

public class HelpProblemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> problems;

    public HelpProblemAdapter(Context c, ArrayList<String> problems) {
        this.context = c;
        this.problems = problems;

    }

    @Override
    public int getCount() {
        return problems.size();
    }

    @Override
    public Object getItem(int i) {
        return problems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHoler holer;
        if (view == null) {
            view = View.inflate(context, R.layout.help_problems_item, null);
            holer = new ViewHoler();
            holer.problems_name_tv = (TextView) view.findViewById(R.id.problems_name_tv);
            holer.problems_rl = (RelativeLayout) view.findViewById(R.id.problems_rl);
            holer.problems_line = view.findViewById(R.id.problems_line);
            view.setTag(holer);
        } else {
            holer = (ViewHoler) view.getTag();
        }
        holer.problems_name_tv.setText(problems.get(i));
        // The divider is set back to visible on other rows because a recycled view may still carry
        // the hidden state from the last row.
        if (i == problems.size() - 1) {
            holer.problems_line.setVisibility(View.INVISIBLE);
        } else {
            holer.problems_line.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind, so the captured index always matches the row
        // currently shown.
        holer.problems_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SolutionActivity.class);
                intent.putExtra("PROBLEMNAME", problems.get(i));
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Caches the three child views looked up once when a row is inflated.
     */
    class ViewHoler {
        TextView problems_name_tv;
        RelativeLayout problems_rl;
        View problems_line;
    }

}
