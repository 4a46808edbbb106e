package com.belvevan.detour.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video into a TextureView, so that the video can be faded and moved like any other
 * view. setDataSource starts preparing at once; the listener hears when the video is ready and
 * when it has played to its end. The video fills the view and is cropped to keep its proportions.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    public enum State {
        /** No video, or still preparing one. */
        UNINITIALIZED,
        READY,
        PLAY,
        PAUSE,
        /** Released, or the video failed to load or play. */
        STOP,
        END
    }

    public interface Listener {
        void onVideoPrepared();
        void onVideoEnd();
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri dataSource;
    private Listener listener;
    private State state = State.UNINITIALIZED;
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Uri getDataSource() {
        return dataSource;
    }

    /**
     * Drops any video already loaded and prepares this one.
     */
    public void setDataSource(Uri dataSource) {
        releasePlayer();
        this.dataSource = dataSource;
        state = State.UNINITIALIZED;
        if (dataSource == null) {
            return;
        }

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                state = State.READY;
                if (listener != null) {
                    listener.onVideoPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                state = State.END;
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return true;
                Log.e(TAG, "Video error " + what + "/" + extra + " for " + TextureVideoView.this.dataSource);
                state = State.STOP;
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                updateTransform();
            }
        });

        try {
            player.setDataSource(getContext(), dataSource);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "Could not load video " + dataSource, e);
            releasePlayer();
            state = State.STOP;
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Starts or resumes playback; after the end it starts again from the beginning. Does nothing
     * before the video is ready.
     */
    public void play() {
        if (mediaPlayer == null) return;
        switch (state) {
            case READY:
            case PAUSE:
            case END:
                mediaPlayer.start();
                state = State.PLAY;
                break;
            default:
                break;
        }
    }

    /**
     * Pauses a playing video; in any other state nothing changes.
     */
    public void pause() {
        if (mediaPlayer == null) return;
        if (state == State.PLAY) {
            mediaPlayer.pause();
            state = State.PAUSE;
        }
    }

    /**
     * Frees the player. The view can be given a new data source afterwards.
     */
    public void release() {
        releasePlayer();
        state = State.STOP;
    }

    /** Milliseconds played, or 0 before the video is ready. */
    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Length of the video in milliseconds, or 0 before it is ready. */
    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    private boolean isPrepared() {
        return mediaPlayer != null && state != State.UNINITIALIZED && state != State.STOP;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Scales the video, which the TextureView would stretch to its own size, back to its
     * proportions so that it covers the view (centre crop).
     */
    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) return;

        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    // TextureView.SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
