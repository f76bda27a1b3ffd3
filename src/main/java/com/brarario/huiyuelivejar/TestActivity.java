/*
 * Shows a front-camera preview on a TextureView sized to fit the screen, and opens the camera
 * again on each resume. onResume opens and configures the camera and resizes the view. The preview
 * starts from onSurfaceTextureAvailable on first display, or directly in onResume when onPause or
 * onStop has set restartPreview. onPause stops and releases the camera. Frames delivered to
 * onPreviewFrame are ignored.
 */
package com.brarario.huiyuelivejar;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

public class TestActivity extends Activity  implements Camera.PreviewCallback ,TextureView.SurfaceTextureListener{
	private WindowManager.LayoutParams windowLayoutParams;    
    /**
     * restartPreview is true after a pause or stop, so onResume starts the preview itself instead
     * of waiting for onSurfaceTextureAvailable.
     */
    private boolean restartPreview=false;
    private TextureView textureView;
    private boolean previewStarted;
    private Camera camera;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		textureView=this.findViewById(R.id.textureView1);
		textureView.setSurfaceTextureListener(this);
		getWindow().getAttributes();
	}
	
	@Override
    public void onPreviewFrame(byte[] data, Camera cam) {
    }
	
	@Override  
    protected void onPause() {  
        if( camera != null )       
            camera.stopPreview();

        // The callback is cleared before release so that no frame is delivered to a released
        // camera.
        if( camera != null ) {  
            camera.setPreviewCallback(null);  
            camera.release();  
            camera = null;  
        }  
        restartPreview=true;
        super.onPause();  
    }

    @Override  
    protected void onResume() {  
        super.onResume();

        ActivityTracker.getInstance().addActivity(this);                ////这个一定得写

        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        camera.getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        configureCamera(camera);
        fitPreviewToScreen();
        if( restartPreview ) {
        	startPreview();
        }
        camera.setPreviewCallback(this);
    }

    @Override  
    protected void onStop() {  
        super.onStop();  
        restartPreview=true;
    }

    private void startPreview() {    	
    	// The flag is cleared first, so a later onResume won't start the preview again unless
    	// another pause or stop sets it.
    	restartPreview=false;
    	if( camera != null ) {     		
	        try {           
	            camera.setPreviewTexture( textureView.getSurfaceTexture() );
	            camera.startPreview();           
	        } catch(IOException e) {  
	            // On failure the error is only logged, and the preview stays stopped.
	            e.printStackTrace();  
	        }   
    	}
    }
    
	private static void configureCamera(Camera camera) {
		Camera.Parameters camera_parameters = camera.getParameters();
        // setParameters throws if the device does not support a 640x480 preview.
        camera_parameters.setPreviewSize(640,480);// 设置拍摄视频的大小 
        // The 90-degree rotation shows the landscape frame in portrait, which is why
        // fitPreviewToScreen pairs screen width with size.height.
        camera.setDisplayOrientation(90);
        camera.setParameters(camera_parameters);        
	}

	private void fitPreviewToScreen() {
    	Camera.Size size = camera.getParameters().getPreviewSize();
    	// On a 1080x1920 screen with a 640x480 preview: widthScale = 1080/480 = 2.25 and
    	// heightScale = 1920/640 = 3.0. The smaller scale, 2.25, gives a centred 1080x1440 view
    	// that keeps the aspect ratio.
    	float widthScale = (float)getWindowManager().getDefaultDisplay().getWidth() / size.height;
    	float heightScale = (float)getWindowManager().getDefaultDisplay().getHeight() / size.width;
    	float scale = Math.min(widthScale, heightScale);
    	int widthAfterScale = (int)(size.height * scale);
    	int heightAfterScale = (int)(size.width * scale);

        RelativeLayout.LayoutParams view_layout_params = new RelativeLayout.LayoutParams(widthAfterScale, heightAfterScale);
    	view_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	textureView.setLayoutParams(view_layout_params);
    }

    @Override  
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {  
        return false;  
    }

    @Override  
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,  
            int height) {  
    }

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// onResume has already opened the camera, so here it only needs the now-ready texture
		// attached.
		startPreview();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
}
