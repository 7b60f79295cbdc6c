/*
 * Holds references to the controls of a video player overlay: bars, buttons, seek and volume bars,
 * labels and images. It has no methods or constructor logic, so every field stays null until code
 * elsewhere assigns it.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class ControlViews {
    
    public ViewGroup bottomBar;
    
    public ImageButton closeButton;
    
    public View bufferView;
    
    public ImageView liveBadge;
    
    public View loadingView;
    
    public ImageView logoImage;
    
    public AppImageView posterImage;
    
    public ImageButton volumeButton;
    
    public ImageButton fullscreenButton;
    
    public ImageButton forwardButton;
    
    public ImageButton playButton;
    
    public ImageButton rewindButton;
    
    public ImageButton pauseButton;
    
    public ImageButton chatButton;
    
    public ImageButton shareButton;
    
    public ImageButton muteButton;
        
    public ImageButton castButton;
    
    public ImageButton qualityButton;
    
    public ViewGroup topBar;
    
    public View shadeView;
    
    public ProgressBar progressBar;
    
    public TextView timeLabel;
    
    /**
     * seekBar and volumeSeekBar are separate controls, each paired with its own background view,
     * seekBackground and volumeBackground.
     */
    public SeekBar seekBar;
    
    public SeekBar volumeSeekBar;
    
    public TextView durationLabel;
    
    public ImageView errorImage;
    
    public View seekBackground;
    
    public View volumeBackground;
    
    public View overlayView;
    
    public View topDivider;
    
    public TextView titleLabel;
    
    public TextView subtitleLabel;
    
    public ImageButton settingsButton;
    
    public ImageButton backButton;
    
    public ImageButton captionButton;
    
    public ImageButton prevButton;
    
    public ImageButton nextButton;
}
