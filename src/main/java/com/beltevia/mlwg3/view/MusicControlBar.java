/*
 * Music bar shown inside GadgetView with an icon, title, artist, seek bar, play button and close
 * button, all fed from the AudioPlayer singleton. onMeasure sets compact mode when the width is
 * under 84 sp, hides everything but the icon and close button, and swaps the close image for an
 * arrow. onLayout then uses one of three arrangements: compact, a single row under 60 sp tall, or
 * a taller two-row form. BarClickListener reads the compact flag, and ProgressSeekListener sets
 * the seeking flag during a drag so that refresh and updateProgress leave the seek bar alone.
 */
package com.beltevia.mlwg3.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.music.AudioPlayer;
import com.beltevia.mlwg3.music.PlaybackState;

final class MusicControlBar extends FrameLayout
{
  private ImageView musicIcon;
  private BarButton playButton;
  private TextView titleView;
  private TextView artistView;
  private BarButton closeButton;
  private SeekBar seekBar;

  /**
   * Owner gadget, used by the click listeners to reach its listener and its reversed state.
   */
  final GadgetView gadgetView;

  /**
   * Recomputed on every onMeasure and read by onLayout and BarClickListener, so it only changes
   * after a measure pass.
   */
  boolean compact = false;

  /**
   * True while the user drags the seek bar; set and cleared by ProgressSeekListener.
   */
  boolean seeking;

  public MusicControlBar(GadgetView gadgetView, Context context)
  {
    super(context);

    this.gadgetView = gadgetView;

    musicIcon = new ImageView(this.getContext());
    closeButton = new BarButton(this.getContext());
    playButton = new BarButton(this.getContext());
    titleView = new TextView(this.getContext());
    artistView = new TextView(this.getContext());
    seekBar = new SeekBar(this.getContext());

    // All spacing below is in scaled pixels; with scaledDensity 2 the 4 sp padding is 8 px.
    float density = this.getResources().getDisplayMetrics().scaledDensity;
    int padding = (int) (4 * density);

    musicIcon.setPadding(0, 0, 0, 0);
    closeButton.setPadding(padding, padding, padding, padding);
    playButton.setPadding(0, 0, 0, 0);

    this.addView(musicIcon);
    this.addView(closeButton);
    this.addView(playButton);
    this.addView(titleView);
    this.addView(artistView);
    this.addView(seekBar);

    musicIcon.setImageResource(R.drawable.b_9_music);
    playButton.setImageResource(R.drawable.b_6_player_play);

    closeButton.setImageResource(R.drawable.b_4_photo_close);
    closeButton.setPressedResource(R.drawable.b_4_photo_close_push);

    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    titleView.setTextColor(this.getResources().getColor(R.color.white));
    titleView.setGravity(Gravity.CENTER_VERTICAL);
    titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    titleView.setSingleLine(true);

    artistView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    artistView.setTextColor(0xffababab);
    artistView.setGravity(Gravity.CENTER_VERTICAL);

    // progress is kept in 1/10000 steps of the track duration
    seekBar.setMax(10000);
    // Progress runs from 0 to 10000 as a share of the track duration, so 2500 means a quarter of
    // the way through.
    seekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.seek_bar));
    seekBar.setThumb(this.getResources().getDrawable(R.drawable.b6_handle));
    seekBar.setMinimumHeight((int) (3 * density));

    seeking = false;
    seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

    closeButton.setOnClickListener(new MusicBarCloseListener(this));

    // A click anywhere on the bar outside the buttons goes to BarClickListener.
    this.setOnClickListener(new BarClickListener(this));
    playButton.setOnClickListener(new MusicBarPlayPauseListener(this));

  }

  /**
   * Copies play state, title, artist and position from AudioPlayer into the views. It does nothing
   * while the user drags the seek bar, so the thumb is not pulled back under the finger.
   */
  public final void refresh()
  {
    if (!seeking)
    {
      AudioPlayer player = AudioPlayer.getInstance();
      // Held as 0 or 1 and then turned into the boolean passed to setActive.
      int active = 0;
      if (player.getState() == PlaybackState.PLAYING)
        active = 1;
      playButton.setActive(active != 0);
      titleView.setText(player.getTitle());
      artistView.setText(player.getArtist());

      int position = player.getPosition();
      int duration = player.getDuration();
      // A zero duration or a position past the end leaves the bar where it is, which avoids
      // dividing by zero.
      if (duration != 0 && position <= duration)
      {
        // For example, position 30000 of duration 120000 gives 0.25 times 10000, which is progress
        // 2500.
        seekBar.setProgress((int) ((double) position / (double) duration * 10000));
      }
    }
  }

  /**
   * Unlike refresh, this swaps the button image between pause and play instead of calling
   * setActive.
   */
  public final void updatePlayButton()
  {
    if (AudioPlayer.getInstance().getState() == PlaybackState.PLAYING)
      this.playButton.setImageResource(R.drawable.b_6_player_pause);
    else
      this.playButton.setImageResource(R.drawable.b_6_player_play);
  }

  /**
   * Moves only the seek bar, using the same guard and scaling as refresh, and skips this while a
   * drag is in progress.
   */
  public final void updateProgress()
  {
    if (!seeking)
    {
      AudioPlayer player = AudioPlayer.getInstance();
      int position = player.getPosition();
      int duration = player.getDuration();
      if (duration != 0 && position <= duration)
      {
        seekBar.setProgress((int) ((double) position / (double) duration * 10000));
      }
    }
  }

  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b)
  {
    float density = this.getResources().getDisplayMetrics().scaledDensity;
    int width = r - l;
    int height = b - t;

    // Compact: the close button, now an arrow, sits to the left of the music icon, and the pair is
    // centred horizontally and vertically.
    if (this.compact)
    {
      int center = height / 2;
      // Half the space left over after both children, so the pair is centred; this goes negative
      // if they are wider than the bar.
      int margin = (width - this.musicIcon.getMeasuredWidth() - this.closeButton.getMeasuredWidth()) / 2;

      {
        l = margin;
        r = l + this.closeButton.getMeasuredWidth();
        t = center - this.closeButton.getMeasuredHeight() / 2;
        b = t + this.closeButton.getMeasuredHeight();

        this.closeButton.layout(l, t, r, b);
      }

      {
        // Starts 1 px right of the close button, since r still holds its right edge.
        l = r + 1;
        r = l + this.musicIcon.getMeasuredWidth();
        t = center - this.musicIcon.getMeasuredHeight() / 2;
        b = t + this.musicIcon.getMeasuredHeight();

        this.musicIcon.layout(l, t, r, b);
      }

    }
    else if (height < 60 * density)
    {
      // Single row: the icon is on the left, the close and play buttons are on the right, the text
      // fills the left half and the seek bar sits between the text and the play button.
      int center = height / 2;

      {
        l = (int) (10 * density);
        r = l + this.musicIcon.getMeasuredWidth();
        t = center - this.musicIcon.getMeasuredHeight() / 2;
        b = t + this.musicIcon.getMeasuredHeight();

        this.musicIcon.layout(l, t, r, b);
      }

      {
        // The close button's right edge is 15 sp in from the right.
        r = (int) (width - 15 * density);
        l = r - this.closeButton.getMeasuredWidth();
        t = center - this.closeButton.getMeasuredHeight() / 2;
        b = t + this.closeButton.getMeasuredHeight();

        this.closeButton.layout(l, t, r, b);
      }

      {
        // l still holds the close button's left edge, so the play button ends 8 sp before it; this
        // block must come after the close button's block.
        r = (int) (l - 8 * density);
        l = r - this.playButton.getMeasuredWidth();
        t = center - this.playButton.getMeasuredHeight() / 2;
        b = t + this.playButton.getMeasuredHeight();

        this.playButton.layout(l, t, r, b);
      }

      // The text column runs from 10 sp past the icon to the middle of the bar.
      l = (int) (this.musicIcon.getRight() + 10 * density);
      String title = this.titleView.getText().toString();
      String artist = this.artistView.getText().toString();
      // When only one string is present it is centred vertically and the other view takes its
      // third-height slot, so a lone title or a lone artist sits on the bar's midline.
      if (TextUtils.isEmpty(title) || TextUtils.isEmpty(artist))
      {
        int fontSize = this.titleView.getMeasuredHeight();
        if (!TextUtils.isEmpty(title))
        {
          // The title is centred; the empty artist view sits in a 20 sp box around two-thirds
          // height.
          this.titleView.layout(l, center - fontSize / 2, width / 2, (int) (center + fontSize / 2 + density));
          this.artistView.layout(l, (int) (2 * height / 3 - 10 * density), width / 2, (int) (2 * height / 3 + 10 * density));
        }
        else
        {
          // The title goes to one-third height, and the artist view is centred.
          this.titleView.layout(l, height / 3 - fontSize / 2, width / 2, (int) (height / 3 + fontSize / 2 + density));
          this.artistView.layout(l, (int) (center - 10 * density), width / 2, (int) (center + 10 * density));
        }
      }
      else
      {
        // Both strings are present, so the title is centred at one-third height and the artist at
        // two-thirds, each box sized to its measured height.
        int fontSize = this.titleView.getMeasuredHeight();
        this.titleView.layout(l, height / 3 - fontSize / 2, width / 2, (int) (height / 3 + fontSize / 2 + density));
        fontSize = this.artistView.getMeasuredHeight();
        this.artistView.layout(l, 2 * height / 3 - fontSize / 2, width / 2, (int) (2 * height / 3 + fontSize / 2 + density));
      }

      // The seek bar starts at the middle of the bar and ends 10 sp before the play button; when
      // that is left of the middle, r is clamped so the bar gets zero width instead of a negative
      // one.
      l = width / 2;
      r = (int) (this.playButton.getLeft() - 10 * density);
      this.seekBar.getMeasuredWidth();
      if (r < l)
        r = l;
      t = center - this.seekBar.getMeasuredHeight() / 2;
      b = t + this.seekBar.getMeasuredHeight();

      this.seekBar.layout(l, t, r, b);
    }
    else
    {
      {
        // Two-row form: the icon is centred 30 sp from the top, level with the title row.
        l = (int) (10 * density);
        r = l + this.musicIcon.getMeasuredWidth();
        t = (int) (30 * density) - this.musicIcon.getMeasuredHeight() / 2;
        b = t + this.musicIcon.getMeasuredHeight();

        this.musicIcon.layout(l, t, r, b);
      }

      {
        // The close button sits in the top-right corner, 10 sp in from both edges.
        r = (int) (width - 10 * density);
        l = r - this.closeButton.getMeasuredWidth();
        t = (int) (10 * density);
        b = t + this.closeButton.getMeasuredHeight();

        this.closeButton.layout(l, t, r, b);
      }

      {
        // The title spans from 20 sp past the icon to 20 sp before the close button, centred on 25
        // sp.
        l = (int) (this.musicIcon.getRight() + 20 * density);
        r = (int) (this.closeButton.getLeft() - 20 * density);
        t = (int) (25 * density);
        b = (int) (t + this.titleView.getMeasuredHeight() / 2 + density);
        t -= this.titleView.getMeasuredHeight() / 2;
        this.titleView.layout(l, t, r, b);

        // The artist uses a fixed 20 sp box centred on 45 sp, reusing the title's left and right.
        t = (int) (45 * density);
        b = (int) (t + 10 * density);
        t -= 10 * density;

        this.artistView.layout(l, t, r, b);
      }

      {
        // The seek bar is centred 20 sp above the bottom and starts 20 sp from the left.
        t = (int) (height - 20 * density);
        l = (int) (20 * density);

        this.seekBar.getMeasuredWidth();
        t -= this.seekBar.getMeasuredHeight() / 2;
        b = t + this.seekBar.getMeasuredHeight();
        // r still holds the text column's right edge, so the seek bar ends where the title does.
        this.seekBar.layout(l, t, r, b);
      }

      {
        // The play button shares the seek bar's row, right-aligned 10 sp from the edge.
        r = (int) (width - density * 10);
        l = r - this.playButton.getMeasuredWidth();
        t = (int) (height - 20 * density);
        t -= this.playButton.getMeasuredHeight() / 2;
        b = t + this.playButton.getMeasuredHeight();

        this.playButton.layout(l, t, r, b);
      }

    }
  }

  /**
   * Takes the full spec sizes whatever their mode, sets compact mode from the width, and measures
   * every child with at most the bar's own size.
   */
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);

    float density = this.getResources().getDisplayMetrics().scaledDensity;

    // The threshold is 84 sp; at scaledDensity 2 any width under 168 px counts as compact.
    if (w < 84 * density)
      this.compact = true;
    else
      this.compact = false;

    // The visibility and image changes happen here rather than in onLayout, so the children are
    // measured in their final state.
    if (this.compact)
    {
      this.closeButton.setImageResource(R.drawable.a_9_arrow_left);
      this.closeButton.setPressedResource(-1);

      this.titleView.setVisibility(GONE);
      this.artistView.setVisibility(GONE);
      this.playButton.setVisibility(GONE);
      this.seekBar.setVisibility(GONE);
    }
    else
    {
      this.closeButton.setImageResource(R.drawable.b_4_photo_close);
      this.closeButton.setPressedResource(R.drawable.b_4_photo_close_push);

      this.titleView.setVisibility(VISIBLE);
      this.artistView.setVisibility(VISIBLE);
      this.playButton.setVisibility(VISIBLE);
      this.seekBar.setVisibility(VISIBLE);
    }

    // Children are measured after the visibility changes so that onLayout reads their current
    // sizes.
    this.musicIcon.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    this.closeButton.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    this.playButton.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    this.seekBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    this.artistView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    this.titleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

    this.setMeasuredDimension(w, h);

  }

}
