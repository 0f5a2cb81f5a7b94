/*
 * Shows a fixed help screen. onCreate sets the layout, loads a banner ad only when
 * ImageUtils.enabled is true, then finds the RecyclerView and fills it with four help entries,
 * each a title, a details text and an image taken from resources. initRecyclerView has to run
 * before loadHelpItems, which uses helpList, and context has to be set before loadHelpItems builds
 * its LinearLayoutManager from it.
 */
package com.dalbetia.whtsapp.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.util.ImageUtils;
import app.adapter.HelpAdapter;
import app.model3.ItemInfo;

import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class WhtsappHelpActivity extends AppCompatActivity {
    public HelpAdapter adapter;
    public Context context;
    public RecyclerView helpList;
    public ArrayList<ItemInfo> helpItems;

    public final void initRecyclerView() {
        helpList = findViewById(R.id.rv_helps);
    }

    public final void loadHelpItems() {
        helpItems = new ArrayList<>();
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's contents, so changes to the items do not force a full relayout.
        helpList.setHasFixedSize(true);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        helpList.setLayoutManager(manager);


        // Entries are shown in the order they are added, one to four. Adding a help page takes
        // another ItemInfo with matching string and drawable resources.
        ItemInfo firstItem = new ItemInfo();
        firstItem.setDetails(getString(R.string.whtsapp_help_details1));
        firstItem.setImageResource(R.drawable.whtsapp_img_info_one);
        firstItem.setTitle(getString(R.string.whtsapp_help1));
        helpItems.add(firstItem);
        ItemInfo secondItem = new ItemInfo();
        secondItem.setDetails(getString(R.string.whtsapp_help_details2));
        secondItem.setImageResource(R.drawable.whtsapp_img_info_two);
        secondItem.setTitle(getString(R.string.whtsapp_help2));
        helpItems.add(secondItem);
        ItemInfo thirdItem = new ItemInfo();
        thirdItem.setDetails(getString(R.string.whtsapp_help_details3));
        thirdItem.setImageResource(R.drawable.whtsapp_img_info_three);
        thirdItem.setTitle(getString(R.string.whtsapp_help3));
        helpItems.add(thirdItem);
        ItemInfo fourthItem = new ItemInfo();
        fourthItem.setDetails(getString(R.string.whtsapp_help_details4));
        fourthItem.setImageResource(R.drawable.whtsapp_img_info_four);
        fourthItem.setTitle(getString(R.string.whtsapp_help4));
        helpItems.add(fourthItem);

        // The adapter is attached only after all four items are in the list, so the first layout
        // shows the complete list.
        adapter = new HelpAdapter(helpItems);
        helpList.setAdapter(adapter);
    }
    public final void loadAd() {
        AdView mAdView;
        mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whtsapp_help);
        // Has to be set before loadHelpItems, which passes it to the LinearLayoutManager.
        context = this;
        if (ImageUtils.enabled)
        {
            loadAd();
        }
        initRecyclerView();
        loadHelpItems();
    }
}
