/*
 * Adapts a list of strings, plus an optional parallel list of drawable ids, into popup rows of
 * icon and text. Each row is the string at that position, and the icon is matched by the same
 * index when present.
 */
package com.draderio.mapzone.utils.MListPopWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

/**
 * ListView的适配器
 */

public class PopAdapter extends BaseAdapter {
    private ArrayList<Integer> image;
    private ArrayList<String> data;
    private Context context;

    public PopAdapter(Context context,ArrayList<Integer> image,ArrayList<String> data){
        this.context=context;
        this.image=image;
        this.data=data;

    }

    @Override
    public int getCount() {
        // A null data list yields an empty list, but getItem and getView still index data
        // directly.
        return (data==null)?0:data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override

    public View getView(int postion,View view,ViewGroup viewGroup){
        ViewHolder holder;
        // Rows are recycled through a ViewHolder stored as the view tag, so every bind must reset
        // the icon and the text.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_list_uni_popumenu, viewGroup,false);
            holder=new ViewHolder();
            holder.pop_iv=(ImageView)view.findViewById(R.id.pop_iv);
            holder.pop_text=(TextView)view.findViewById(R.id.pop_text);
            view.setTag(holder);
        }else{
            holder=(ViewHolder) view.getTag();
        }
        // A null image list hides every icon. A missing or non-positive entry sets resource 0,
        // which clears the icon a recycled row may still show.
        if(image!=null){
            if(postion<image.size()){
                Integer resourceId= image.get(postion);
                if(resourceId!=null && resourceId>0) {
                    holder.pop_iv.setImageResource(resourceId);
                }else{
                    holder.pop_iv.setImageResource(0);
                }
            }else{
                holder.pop_iv.setImageResource(0);
            }
        }else{
            holder.pop_iv.setVisibility(View.GONE);
        }
        holder.pop_text.setText(data.get(postion));
        // The color is reapplied on each bind so recycled rows share one color.
        holder.pop_text.setTextColor(context.getResources().getColor(R.color.text_color_normal));

        return view;
    }

    class ViewHolder {
        private ImageView pop_iv;
        private TextView pop_text;
    }
}
