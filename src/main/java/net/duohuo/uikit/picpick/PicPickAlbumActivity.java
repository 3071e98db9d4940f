/*
 * Lets the user pick device images. A CursorLoader queries the media store newest first, and
 * onLoadFinished groups the rows into albums by parent folder name, skips filtered folders and
 * puts a newest-photos album first. One grid shows the albums in two columns; tapping an album
 * shows its photos in three columns through PhotoAdapter. Back returns to the albums, or closes
 * the activity from there. The action button appears only in the photo grid and returns the
 * selection as a JSON string in the "result" extra with RESULT_OK.
 */
package net.duohuo.uikit.picpick;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.aidangjia.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PicPickAlbumActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @InjectView(id=R.id.gridview,itemClick="gridClick")
    GridView  gridView;

    AlbumAdapter albumAdapter;

    PhotoAdapter photoAdapter;

    /**
     * Compared against the lowercased folder name; cnname holds the display label at the same
     * index, so both arrays must stay the same length and order.
     */
    String[] enname = {"camera","screenshots","weibo","weixin","renren","qq_images","qqi_images","qqfile_recv","download","100media" };

    String[] cnname = {"相册","屏幕截图","微博","微信","人人","qq","qqi","qq接受图片","下载","相册"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uikit_g_grid_view);
        InjectUtil.inject(this);


        setTitle("相册");

        findViewById(R.id.navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeView();
            }
        });

        ViewUtil.bindView(findViewById(R.id.navi_action_text),"选择");
        findViewById(R.id.navi_action_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the launching intent as the result, so its original extras travel back
                // along with "result".
                Intent it = getIntent();

                String pics = photoAdapter.getSelected();

                it.putExtra("result",pics);

                setResult(RESULT_OK,it);

                finish();
            }
        });

        findViewById(R.id.navi_action_text).setVisibility(View.GONE);


        getSupportLoaderManager().initLoader(0, null, PicPickAlbumActivity.this);

        albumAdapter = new AlbumAdapter(this);


        photoAdapter = new PhotoAdapter(this);

        //相册和图片的切换显示
        gridView.setAdapter(albumAdapter);

        // With "single" set, the photo grid allows only one selection at a time.
        boolean single =  getIntent().getBooleanExtra("single",false);
        if(single){
            photoAdapter.setSingleChecked();
        }
    }


    public void gridClick(AdapterView<?> parent, final View view, int position,
                          long id){

        // The current adapter is the only record of which grid is showing.
        if(gridView.getAdapter()== albumAdapter){
            AlbumnInfo info = (AlbumnInfo) albumAdapter.getItem(position);
            setTitle(info.getName());
            // clear() leaves PhotoAdapter's checked list untouched, so picks made in other albums
            // stay in the result and count toward the nine-photo cap.
            photoAdapter.clear();
            photoAdapter.addAll(info.getPics());
            gridView.setAdapter(photoAdapter);
            gridView.setNumColumns(3);
            findViewById(R.id.navi_action_text).setVisibility(View.VISIBLE);
        }else {
            //选中
            photoAdapter.changeChecked(position);
            PhotoInfo info = photoAdapter.getTItem(position);
            if(info.checked){
                try {
                    String path ="";
                    JSONArray  array = new JSONArray(photoAdapter.getSelected());
                    for(int i =0;i<array.length();i++){
                        String p = array.getString(i);
                        path +=array.getString(i)+",";
                        if(info.getName().equals(p)){

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    public void onChangeView(){
        if(gridView.getAdapter()== photoAdapter){
            gridView.setNumColumns(2);
            gridView.setAdapter(albumAdapter);
            albumAdapter.notifyDataSetChanged();
            findViewById(R.id.navi_action_text).setVisibility(View.GONE);
            setTitle("相册");
        }else{
            finish();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ViewUtil.bindView(findViewById(R.id.navi_title),title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // The back key goes to onChangeView instead of the default handling; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onChangeView();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID

    };
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CursorLoader cursorLoader = new CursorLoader(this,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                STORE_IMAGES,
                null, // no where clause
                null, // no selection args
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        );
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        List<PhotoInfo> photos =new ArrayList<>();
        Map<String,AlbumnInfo> albums = new HashMap<>();
        List<AlbumnInfo> als = new ArrayList<>();

        try{
            // The loader owns the cursor and hands the same one again after a configuration
            // change, so it is read from the start and left open.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()){

                long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                String path =cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);
                // The album key is the folder's own name, not its full path, so folders with the
                // same name in different places merge into one album.
                String parentname = file.getParentFile().getName();

                // For example, ".thumbnails" (leading dot), "imagecache" (contains cache) and "ab"
                // (shorter than 3 characters) are skipped, while "Camera" passes.
                if (parentname.startsWith(".")|| parentname.contains("cache")||parentname.contains("tmp")
                         || parentname.length()<3 || parentname.length()>15) {
                    continue;
                }

                AlbumnInfo info = albums.get(parentname);
                if(info==null) {
                    String cnparentname = parentname;
                    for(int i =0;i<enname.length;i++){
                        String ename = enname[i];
                        // "Camera" lowercases to "camera" and gets cnname[0], but the map key
                        // stays "Camera", so a folder named "camera" elsewhere becomes a separate
                        // album with the same label.
                        if(ename.equals(parentname.toLowerCase())){
                            cnparentname = cnname[i];
                        }
                    }
                    info = new AlbumnInfo(cnparentname,parentname);
                    albums.put(parentname,info);
                    als.add(info);
                }

                // The same PhotoInfo goes into both its folder album and the newest-photos list,
                // so the two albums share its checked flag.
                PhotoInfo photo = new PhotoInfo(file.getAbsolutePath());
                photo.setLastmodifytime(time);
                photo.setSize(file.length());
                photos.add(photo);

                info.addPic(photo);
            }

            for(AlbumnInfo albumnInfo:als){
                albumnInfo.sortPhoto();
            }

            Collections.sort(als);
            // The order comes from PhotoInfo's own comparison, not from the cursor's DATE_ADDED
            // order.
            Collections.sort(photos);

            // Keeps at most 100 photos; subList is a view over the sorted list, not a copy.
            photos = photos.subList(0,photos.size()> 100?100:photos.size());

            AlbumnInfo albumnInfo = new AlbumnInfo("最新 图片","/ivorynew");
            albumnInfo.setPics(photos);
            // Inserted after sorting, so it always sits first in the album grid.
            als.add(0,albumnInfo);

            // Replaces any earlier contents, so a repeated load does not duplicate albums.
            albumAdapter.clear();
            albumAdapter.addAll(als);
        }catch (Exception e){
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

}
