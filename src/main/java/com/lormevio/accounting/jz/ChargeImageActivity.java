/*
 * Photo viewer. createIntent reduces the records' images to a list of url strings and a start
 * index. onCreate builds a ViewPager over those urls, one ImageView per page filled through
 * ImageUploader with a placeholder until loaded. It adds the pager beside the toolbar in the
 * simple layout.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.ImageUploader;
import com.lormevio.accounting.db.LoanOwed;
import com.lormevio.accounting.db.UserImages;

import java.util.ArrayList;

/**
 * Shows the photos of a record one per page, starting at the given one.
 */
public class ChargeImageActivity extends BaseActivity {

    private static final String EXTRA_IMAGE_URLS = "PARAM_IMAGE_URLS";
    private static final String EXTRA_POSITION = "PARAM_POSITION";

    /**
     * Only the photos' urls and the position travel: the record, its interest and the last argument are
     * not needed to show them.
     */
    public static Intent createIntent(Context context, ArrayList<UserImages> images, int position, LoanOwed loanOwed, double interest, String chargeId) {
        // Order is kept, so position indexes the same photo in urls as in images.
        ArrayList<String> urls = new ArrayList<>();
        for (UserImages image : images) {
            urls.add(image.getImageUrl());
        }
        Intent intent = new Intent(context, ChargeImageActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Null if the screen was not started through createIntent, and the adapter needs it.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its ImageView, because instantiateItem returns the view
                // itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                ImageUploader.loadImage(ChargeImageActivity.this, urls.get(position)).placeholder(R.drawable.ic_image_holder).into(imageView);
                // The view must be in the container before it is returned, or the pager shows
                // nothing for that page.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with addView above: the pager drops pages far from the current one.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter, since with no adapter the pager ignores the requested page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        ((ViewGroup) toolbar.getParent()).addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
