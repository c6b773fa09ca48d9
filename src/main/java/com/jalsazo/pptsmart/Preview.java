/*
 * Builds the offline preview grid. FileOpenRecordHelper.GetPreviewList supplies the records,
 * FileOpenRecordAdapter draws them, and a placeholder appears when there are none. A tap first
 * fills the static SlideShow.list with that record's slides and only then starts SlideShow, so the
 * list is ready before the new screen reads it. The record list is kept in a field because the
 * click handler maps a grid position back to its record.
 */
package com.jalsazo.pptsmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jalsazo.pptsmart.logic.FileOpenRecordHelper;
import com.jalsazo.pptsmart.model.FileOpenRecord;
import com.jalsazo.pptsmart.model.SlideInfo;
import com.jalsazo.pptsmart.view.FileOpenRecordAdapter;

import java.util.List;

/**
 * Lists the presentations whose slides are cached, from every saved PC, and shows them without a
 * connection.
 */
public class Preview extends SlidingFragmentActivity {

    private ImageButton imgbtn_top_left;

    private ImageButton IB_Preview_Back;

    private GridView GV_Preview;

    /**
     * Assigned once in onCreate and not reloaded while the screen stays open. The grid adapter and
     * the click handler both read this same list, so positions match between them.
     */
    private List<FileOpenRecord> PreviewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

        imgbtn_top_left = (ImageButton) this.findViewById(R.id.imgbtn_top_left);
        imgbtn_top_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Preview.this.toggle();
            }
        });

        IB_Preview_Back = (ImageButton) this.findViewById(R.id.IB_Preview_Back);
        IB_Preview_Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Preview.this.finish();
            }
        });

        Global.initSlidingMenu(this);

        PreviewList = FileOpenRecordHelper.GetPreviewList();
        GV_Preview = (GridView) this.findViewById(R.id.GV_Preview);
        GV_Preview.setAdapter(new FileOpenRecordAdapter(this, PreviewList));
        // While the adapter has no items, the grid hides itself and shows TV_Preview_Empty
        // instead.
        GV_Preview.setEmptyView(this.findViewById(R.id.TV_Preview_Empty));
        GV_Preview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
                // SlideShow shows the list filled here when it is given no FileName, and Type
                // "Preview" keeps it from syncing with a PC.
                SlideShow.list = SlideInfo.GetList(PreviewList.get(position).getFileName());
                Intent intent = new Intent(Preview.this, SlideShow.class);
                intent.putExtra("Type", "Preview");
                startActivity(intent);
            }
        });
    }
}
