package it.fendanex.mycity.view.viewpagers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;

/**
 * Silent, looping background video on a TextureView. The video is prepared once both a source and
 * the SurfaceTexture exist, so calls made before the view is on screen are kept until then.
 * Player errors are logged and leave the view empty.
 */
public class TextureVideoView2 extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView2";

    /**
     * CENTER_CROP fills the view keeping the video's ratio; TOP and BOTTOM crop the same way but
     * keep the top or bottom edge.
     */
    public enum ScaleType { CENTER_CROP, TOP, BOTTOM }

    private MediaPlayer player;
    private Surface surface;
    private Uri uri;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private boolean prepared = false;
    /**
     * playRequested survives release(), so a start() made before preparing, or before a new
     * texture arrives, takes effect once prepared.
     */
    private boolean playRequested = false;

    public TextureVideoView2(Context context) {
        this(context, null);
    }

    public TextureVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        // The old player and surface go before the new source is stored; openVideo starts now if
        // the texture exists, otherwise onSurfaceTextureAvailable does.
        release();
        this.uri = uri;
        openVideo();
    }

    /**
     * A null or empty path (failed download) is ignored.
     */
    public void setVideoPath(String path) {
        if (path == null || path.isEmpty()) return;
        setVideoURI(Uri.fromFile(new File(path)));
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    public void start() {
        playRequested = true;
        if (prepared && !player.isPlaying()) player.start();
    }

    public void pause() {
        playRequested = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    private void openVideo() {
        SurfaceTexture texture = getSurfaceTexture();
        // Nothing to open yet without a source or texture; an existing player means one is already
        // opening. The call is repeated when the texture becomes available.
        if (uri == null || texture == null || player != null) return;
        try {
            surface = new Surface(texture);
            player = new MediaPlayer();
            player.setDataSource(getContext(), uri);
            player.setSurface(surface);
            player.setLooping(true);
            player.setVolume(0f, 0f);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                applyScale();
                // A start() made while preparing only set playRequested; it is honoured here.
                if (playRequested) mp.start();
            });
            player.setOnVideoSizeChangedListener((mp, width, height) -> applyScale());
            player.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "Cannot play " + uri + " (" + what + ", " + extra + ")");
                release();
                // Returning true reports the error as handled, so MediaPlayer does not go on to
                // call a completion listener.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            // The uri is kept after release, so the next texture tries this source again.
            Log.e(TAG, "Cannot open " + uri, e);
            release();
        }
    }

    private void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * TextureView stretches the video to the view; this scales it back to its own ratio, enlarged
     * until it covers the view, around the pivot the scale type keeps in place.
     */
    private void applyScale() {
        if (!prepared) return;
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Sizes are zero before layout or before the video reports them; the size-changed
        // callbacks call this again later.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) return;

        // A 1920x1080 video in a 1080x1920 view: scale = max(0.5625, 1.778) = 1.778, giving x 3.16
        // and y 1.0, so the height fits and the sides are cropped.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        // The x pivot is always the centre; only the vertical edge kept changes with the scale
        // type.
        float pivotY = scaleType == ScaleType.TOP ? 0 : scaleType == ScaleType.BOTTOM ? viewHeight : viewHeight / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, pivotY);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The source and the play request are kept, so the video comes back with a new texture.
        release();
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
