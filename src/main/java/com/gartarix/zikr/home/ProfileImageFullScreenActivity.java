/*
 * Shows a profile picture full screen with zoom: the URL comes from the PROFILE_PICTURE_URL extra,
 * a PhotoViewAttacher adds pinch and pan gestures to the image view, and Universal Image Loader
 * loads the picture into that view.
 */
package com.gartarix.zikr.home;

import android.os.Bundle;
import android.widget.ImageView;

import com.gartarix.zikr.R;
import com.gartarix.zikr.util.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ProfileImageFullScreenActivity extends BaseActivity{
    
    
    /**
     * Intent extra key ProfileFragment uses to pass the profile photo URL.
     */
    public static final String PROFILE_PICTURE_URL = "profilePicURL";
    ImageView imageViewProfilePic;
    PhotoViewAttacher imageView;
    private String profilePicURL;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_image_full_screen);
        profilePicURL = getIntent().getStringExtra(PROFILE_PICTURE_URL);
        imageViewProfilePic = (ImageView) findViewById(R.id.imageProfileThumb);
        imageView = new PhotoViewAttacher(imageViewProfilePic); 
        initControls();
    }
    
   

    private void initControls() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(profilePicURL, imageViewProfilePic);
       
    }
}
