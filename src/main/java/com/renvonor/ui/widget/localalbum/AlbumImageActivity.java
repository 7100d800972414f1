/*
 * Shows the images of the one folder named by the intent_extra_folder_name extra in a grid. At
 * most one image can be selected, and its path is returned in intent_extra_local_image when OK is
 * pressed. onCreate finishes at once if Helper is not initialised; otherwise a worker thread looks
 * up the folder and builds imageUris in the same order as currentFolder, and the grid adapter is
 * then bound on the UI thread. Tapping a thumbnail opens a full-screen pager at that position, and
 * back or the preview's back button closes it and rebinds the grid. Selection lives in
 * checkedImage and checkedButton, which onCheckedChanged and ImagesAdapter.getView keep
 * consistent.
 */
package com.renvonor.ui.widget.localalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvonor.ui.activity.BaseActivity;
import com.renvonor.ui.widget.AlbumViewPager;
import com.renvonor.ui.widget.MatrixImageView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumImageActivity extends BaseActivity implements MatrixImageView.OnSingleTapListener, CompoundButton.OnCheckedChangeListener{
    NavigationBar nBar;

    FrameLayout preview;
    View previewBar;
    ImageView previewBack;
    TextView previewCount;
    AlbumViewPager previewPager;

    GridView gridView;
    /**
     * Null until the worker thread finds the folder. ImagesAdapter and showViewPager read it
     * unchecked, which holds because the adapter is only bound when it is non-null.
     */
    List<Helper.LocalImage> currentFolder = null;
    String folderName;
    /**
     * Original URIs parallel to currentFolder, so a grid position is also the pager's page index.
     */
    List<String> imageUris;

    /**
     * The radio button currently showing checkedImage, or null when that image's cell is not bound
     * to any visible button.
     */
    RadioButton checkedButton = null;
    // The selected image; a cell bound to it shows checked, so a rebind keeps the selection.
    Helper.LocalImage checkedImage = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.local_album_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        if (!Helper.getInstance().isInited()){
            this.finish();
        }else{
            nBar = (NavigationBar) findViewById(R.id.local_album_detail_nav);
            nBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
            nBar.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumImageActivity.this.finish();
                }
            });
            nBar.operateBtn.setText("OK");
            // Stays hidden until an image is selected; onCheckedChanged shows or hides it.
            nBar.operateBtn.setVisibility(View.GONE);
            nBar.operateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkedImage is non-null whenever operateBtn is visible, which
                    // onCheckedChanged keeps true. The cell that showed it may since have been
                    // bound to another image, so the image itself is read.
                    Intent intent = AlbumImageActivity.this.getIntent();
                    intent.putExtra("intent_extra_local_image", checkedImage.getPath());
                    AlbumImageActivity.this.setResult(RESULT_OK, intent);
                    AlbumImageActivity.this.finish();
                }
            });

            gridView = (GridView) findViewById(R.id.album_images);
            preview = (FrameLayout)findViewById(R.id.image_preview);

            previewBar = findViewById(R.id.album_item_header_bar);
            previewBack = (ImageView) findViewById(R.id.local_album_head_back);
            previewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideViewPager();
                }
            });
            previewCount = (TextView) findViewById(R.id.local_album_head_count);
            previewPager = (AlbumViewPager) findViewById(R.id.image_preview_pager);
            previewPager.setOnSingleTapListener(this);
            previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (previewPager.getAdapter()!=null){
                        // Shows a one-based counter: page index 2 of a 10-page adapter reads 3/10.
                        previewCount.setText("" + (position+1) + "/"+previewPager.getAdapter().getCount());
                    }else {
                        previewCount.setText("0/0");
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // getExtras() is read without a null check, so the activity relies on being started
            // with the folder-name extra, as AlbumFolderActivity does.
            folderName = getIntent().getExtras().getString("intent_extra_folder_name");

            //load all folders
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Helper.getInstance().init(AlbumImageActivity.this);

                    // The folder is looked up by name. When it is absent, currentFolder stays
                    // null, imageUris is empty, and the grid is never bound or titled.
                    currentFolder = Helper.getInstance().getFolders().get(AlbumImageActivity.this.folderName);
                    imageUris = new ArrayList<String>();
                    if (currentFolder != null) {
                        for (Helper.LocalImage temp : currentFolder){
                            imageUris.add(temp.getOriginalUri());
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (currentFolder!=null) {
                                ImagesAdapter adapter = new ImagesAdapter(AlbumImageActivity.this);
                                nBar.titleTv.setText(folderName);
                                gridView.setAdapter(adapter);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Swaps the grid and navigation bar for the pager, builds a fresh pager adapter from
     * imageUris, and starts at the tapped position. The preview zooms from 90% to full size around
     * its centre over 300 ms while fading in from 10% opacity over 200 ms.
     */
    private void showViewPager(int position){
        preview.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        nBar.setVisibility(View.GONE);
        previewPager.setAdapter(previewPager.new ViewPagerAdapter(this,imageUris));
        previewPager.setCurrentItem(position);
        // currentFolder.size() equals the pager adapter's count, since imageUris was built from
        // the same list.
        previewCount.setText("" + (position+1) + "/"+currentFolder.size());

        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                preview.getWidth() / 2, preview.getHeight() / 2);
        scaleAnimation.setDuration(300);
        set.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);

        preview.startAnimation(set);
    }

    /**
     * Reverses showViewPager: the preview shrinks to 90% and fades out over 200 ms while the grid
     * and bar return. The grid adapter is then notified so every cell is rebound and its radio
     * button redrawn from checkedImage.
     */
    private void hideViewPager(){
        preview.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        nBar.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                preview.getWidth() / 2, preview.getHeight() / 2);
        scaleAnimation.setDuration(200);
        set.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);

        preview.startAnimation(set);

        ((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
    }

    //single click, hide or show bar
    @Override
    public void onSingleTap() {
        // Pager taps toggle the header bar with a 300 ms fade. When hiding, the fade starts before
        // GONE is set; when showing, VISIBLE is set first so the fade-in is drawn.
        if (previewBar.getVisibility() == View.VISIBLE){
            AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
            animation.setDuration(300);
            previewBar.startAnimation(animation);
            previewBar.setVisibility(View.GONE);
        }else{
            previewBar.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
            animation.setDuration(300);
            previewBar.startAnimation(animation);

        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first, and only leaves the activity when the grid is already
        // showing.
        if (preview.getVisibility() == View.VISIBLE){
            hideViewPager();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //only one item can be checked except none
        Logger.d("onCheckedChanged...");
        // Checking X while Y is checked calls setChecked(false) on Y. That re-enters this method
        // with isChecked false and clears checkedButton, and then X is stored. The OK button ends up
        // visible.
        if (isChecked){
            if (checkedButton != null) {
                checkedButton.setChecked(false);
            }
            checkedButton = (RadioButton)buttonView;
            checkedImage = (Helper.LocalImage)TagHelper.getTag(buttonView, 6);
        }else if (checkedButton == buttonView){
            checkedButton = null;
            checkedImage = null;
        }

        // OK is visible exactly while a checked button is tracked, so the OK handler always finds
        // checkedImage set.
        if (checkedButton!=null){
            nBar.operateBtn.setVisibility(View.VISIBLE);
        }else{
            nBar.operateBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Binds currentFolder into cells holding a thumbnail and a radio button. Each button reports
     * to the activity's onCheckedChanged, which enforces the single selection.
     */
    public class ImagesAdapter extends BaseAdapter{
        private Context mContext;
        public ImagesAdapter(Context c){
            mContext = c;
        }

        @Override
        public int getCount() {
            // Counts currentFolder, which must be non-null; the adapter is only created after that
            // check.
            return currentFolder.size();
        }

        @Override
        public Helper.LocalImage getItem(int i) {
            return currentFolder.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are not used; every item reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            // A recycled cell already holds its ViewHolder under TagHelper key 1; a new cell is
            // inflated and gets the listener once here.
            if (convertView != null && convertView.getTag()!=null) {
                vh = (ViewHolder)TagHelper.getTag(convertView,1);
            }else{
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.album_images_item, null);
                vh.imageView = (ImageView)convertView.findViewById(R.id.album_images_item_iv);
                vh.radioButton = (RadioButton)convertView.findViewById(R.id.album_images_item_radio);
                vh.radioButton.setOnCheckedChangeListener(AlbumImageActivity.this);
                TagHelper.setTag(convertView, 1, vh);
            }

            ImageUtil.loadImageByUrl(vh.imageView, currentFolder.get(position).getThumbnailUri());
            // Every bind shows whether this cell's image is the selected one. The listener is off
            // meanwhile, so scrolling or leaving the preview (which rebinds all cells) keeps the
            // selection.
            vh.radioButton.setOnCheckedChangeListener(null);
            vh.radioButton.setChecked(currentFolder.get(position) == checkedImage);
            vh.radioButton.setOnCheckedChangeListener(AlbumImageActivity.this);
            // checkedButton follows the recycled view. This button becomes tracked when it now
            // shows the selected image, and stops being tracked when it was tracked but now shows
            // another image. This way a later selection never unchecks a cell for the wrong image.
            if (vh.radioButton.isChecked()) {
                checkedButton = vh.radioButton;
            } else if (checkedButton == vh.radioButton) {
                checkedButton = null;
            }
            // Key 6 carries the bound image so onCheckedChanged can tell which image a button
            // stands for. It is rewritten on every bind because buttons move between images as
            // cells are recycled.
            TagHelper.setTag(vh.radioButton, 6, currentFolder.get(position));

            vh.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at this bind, so the pager opens on the image the cell
                    // currently shows.
                    showViewPager(position);
                }
            });

            return convertView;
        }

        private class ViewHolder{
            ImageView imageView;
            RadioButton radioButton;
        }
    }
}
