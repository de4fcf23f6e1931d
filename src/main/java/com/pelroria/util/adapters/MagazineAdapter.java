/*
 * Shows each magazine entry in a ListView as a row with the student's name, the topic title and a
 * circular profile picture, read straight from the list it was given by reference.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelroria.entity.Magazine;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class MagazineAdapter extends ArrayAdapter<Magazine> {
    ArrayList<Magazine> magazines;
    Context context;

    public MagazineAdapter(Context context,ArrayList<Magazine> magazines){
        super(context,0,magazines);
        this.context = context;
        this.magazines = magazines;
    }


    @Override
    public int getCount() {
        return magazines.size();
    }

    @Override
    public Magazine getItem(int position){
        return magazines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow an entry when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row is built
        // from scratch from the item at this position.
        View v = layoutInflater.inflate(R.layout.magazine_list_item,parent,false);
        TextView studentNameClass = (TextView)v.findViewById(R.id.magazine_student_name_class);
        TextView magazineTopic = (TextView)v.findViewById(R.id.magazine_topic);
        ParentEyeImageView imageView = (ParentEyeImageView)v.findViewById(R.id.magazine_student_image);
        Magazine magazine = getItem(position);
        studentNameClass.setText(magazine.getStudentName());
        magazineTopic.setText(magazine.getTitle());
        imageView.setImage(magazine.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);

        return v;
    }
}
