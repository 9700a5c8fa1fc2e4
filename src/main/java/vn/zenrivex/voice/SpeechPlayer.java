/*
 * Turns a list of texts into a queue of chunks, fetches speech audio for each chunk and plays the
 * chunks in order. play() fills the queue through enqueueText() and calls advance(). advance()
 * moves index forward, starts downloads for a three-item window on a single background thread
 * through prefetchAhead(), and plays the current chunk with MediaPlayer or with on-device
 * TextToSpeech. When the current chunk has no audio yet, waitingForAudio is set, and onItemReady()
 * or updateQueue() starts it later. A generation counter, bumped by play() and stop(), is captured
 * by downloads and player listeners, and each state change is pushed to the bubble.
 */
package vn.zenrivex.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import audio.AudioFocusHelper;
import app.transport.VoiceClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues text chunks, downloads their audio and plays it; optional fallback to on-device TTS.
 */
public final class SpeechPlayer {

  /** The player's states; the bubble shows them too (FloatingBubbleManager.readMode). */
  static final int IDLE = 0;
  static final int BUFFERING = 1;
  static final int PLAYING = 2;
  static final int PAUSED = 3;

  public final Handler main = new Handler(Looper.getMainLooper());
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Context appContext;
  public final VoiceClient fetcher;
  public final AudioManager audioManager;
  public final PneReaderService host;

  /**
   * Chunks in reading order; index points into it, and only stop() clears it.
   */
  public final ArrayList<PendingDownload> queue = new ArrayList<>();

  /**
   * -1 means no chunk has started; advance() increments before use, so its first call plays item
   * 0.
   */
  public int index = -1;
  /**
   * Set when the current chunk cannot play yet because its audio is not ready.
   */
  public boolean waitingForAudio;
  public boolean continuous;
  public int state = IDLE;

  public TextToSpeech tts;
  public boolean ttsReady;
  public boolean ttsFailed;
  public UiTask pendingSpeech;

  public MediaPlayer mediaPlayer;
  public AudioFocusRequest focusRequest;
  public final AudioFocusListener focusListener = new AudioFocusListener(this);
  /**
   * Incremented by play() and stop(); work carries the value from when it was created, so work
   * from an earlier run can be told apart.
   */
  public int generation = 0;
  /**
   * Guards host.scrollForward() so it is called at most once until play() or updateQueue() clears
   * the flag.
   */
  public boolean completionSent;
  public boolean offlineNoticeShown;
  public boolean resumePending;

  public SpeechPlayer(PneReaderService service, PneReaderService host) {
    this.appContext = service.getApplicationContext();
    this.fetcher = new VoiceClient(appContext, 4);
    this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    this.host = host;
  }

  public void play(List<String> texts, boolean loop) {
    // stop() empties the old queue, releases the player and abandons audio focus before the new
    // texts are queued.
    stop();
    generation++;
    continuous = loop;
    completionSent = false;
    offlineNoticeShown = false;
    enqueueText(texts);
    // With an empty queue and looping on, play continues anyway: advance() reaches the end at
    // once, waits in BUFFERING and asks the host to scroll for more text.
    if (queue.isEmpty()) {
      if (!loop) {
        setState(IDLE);
        return;
      }
    }
    requestAudioFocus();
    setState(BUFFERING);
    advance();
  }

  /** Mở rộng hàng đợi khi có thêm đoạn mới. */
  public void updateQueue(List<String> texts) {
    // New text is ignored while the player is idle, since nothing is reading.
    if (state == IDLE) return;
    enqueueText(texts);
    completionSent = false;
    prefetchAhead();
    // index is clamped to 0..size, so before the first chunk (index -1) progress is 0; e.g. index
    // 3 of 8 chunks gives 0.375.
    int done = Math.min(Math.max(index, 0), queue.size());
    int size = queue.size();
    float progress = size == 0 ? 0f : (float) done / size;
    // The progress fraction is stored in host.progress, and setState() passes that field to the
    // notification.
    host.progress = progress;
    FloatingBubbleManager bubbleUi = host.bubble;
    if (bubbleUi != null) {
      SpeechPlayer speaker = host.speaker;
      if (speaker != null) {
        bubbleUi.setReadState(speaker.state, progress);
      }
    }
    // If the chunk being waited for is already playable it starts here; otherwise it keeps waiting
    // for onItemReady().
    if (waitingForAudio && index >= 0 && index < queue.size()) {
      PendingDownload p = queue.get(index);
      if (p.file != null || p.useTts) {
        waitingForAudio = false;
        playCurrent();
      }
    }
  }

  public void pause() {
    // Pausing from BUFFERING is allowed; advance() and playCurrent() then leave the state PAUSED
    // and do not start the next chunk.
    if (state != PLAYING && state != BUFFERING) return;
    if (mediaPlayer != null) {
      try {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.pause();
        }
      } catch (Exception ignored) {
      }
    }
    if (tts != null && ttsReady) {
      tts.stop();
    }
    setState(PAUSED);
  }

  public void resume() {
    if (state != PAUSED) return;
    resumePending = false;
    requestAudioFocus();

    // An existing player keeps its position, and applySpeed() pushes any speed changed while
    // paused; if start() throws, the player is dropped and the chunk is restarted from the queue.
    if (mediaPlayer != null) {
      try {
        mediaPlayer.start();
        applySpeed();
        setState(PLAYING);
        return;
      } catch (Exception ignored) {
        releasePlayer();
      }
    }

    // Past the end of the queue there is nothing to restart, so the player waits in BUFFERING for
    // more text.
    if (index < 0 || index >= queue.size()) {
      setState(BUFFERING);
      return;
    }

    PendingDownload pending = queue.get(index);
    setState(BUFFERING);
    if (pending.file != null || pending.useTts) {
      playCurrent();
    } else {
      // No audio yet: onItemReady() starts the chunk once it is marked ready.
      waitingForAudio = true;
    }
  }

  public void stop() {
    // Bumping generation first makes fetchAudio() calls for the old queue return without fetching.
    generation++;
    releasePlayer();
    if (tts != null && ttsReady) {
      tts.stop();
    }
    pendingSpeech = null;
    queue.clear();
    index = -1;
    waitingForAudio = false;
    continuous = false;
    if (audioManager != null) {
      // Android O and later abandon focus with the stored request object; older versions use the
      // listener-based call that matches requestAudioFocus().
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (focusRequest != null) {
          AudioFocusHelper.abandonFocus(audioManager, focusRequest);
        }
      } else {
        audioManager.abandonAudioFocus(focusListener);
      }
    }
    setState(IDLE);
  }

  public void setState(int s) {
    // Returns early on an unchanged state, so updateQueue() and advance() push progress changes to
    // the bubble themselves.
    if (state == s) return;
    state = s;
    if (s == IDLE) {
      host.progress = 0f;
      host.continuous = false;
    }
    FloatingBubbleManager bubbleUi = host.bubble;
    if (bubbleUi != null) {
      bubbleUi.setReadState(s, host.progress);
    }
  }

  /** Splits texts into sentences and packs them into chunks; the very first chunk is kept short. */
  public void enqueueText(List<String> texts) {
    SharedPreferences p = VoicePrefs.prefs(appContext);
    // The stored max_chars (default 1500) is clamped to 300..1200; e.g. 1500 becomes 1200 and 100
    // becomes 300.
    int maxChars = Math.min(p.getInt("max_chars", 1500), 1200);
    maxChars = Math.max(300, maxChars);
    // When the queue starts empty, the first chunk produced is capped at 260 characters instead of
    // maxChars.
    int firstMax = queue.isEmpty() ? 260 : maxChars;
    ArrayList<String> chunks = new ArrayList<>();
    StringBuilder builder = new StringBuilder();
    for (String text : texts) {
      ArrayList<String> sentences = new ArrayList<>();
      if (text == null) {
        text = "";
      }
      for (String part : ReaderFragmenter.sentenceBreak.split(text)) {
        String sentence = TextUtil.normalize(part);
        if (!sentence.isEmpty()) {
          sentences.add(sentence);
        }
      }
      for (String sentence : sentences) {
        int limit = chunks.isEmpty() ? firstMax : maxChars;
        // A sentence longer than the limit is never merged: the pending builder is flushed and the
        // sentence becomes one or more chunks of its own.
        if (sentence.length() > limit) {
          ReaderFragmenter.flushChunk(builder, chunks);
          int splitLimit = chunks.isEmpty() ? firstMax : maxChars;
          ArrayList<String> pieces = new ArrayList<>();
          int cut;
          // Cut long sentences at a comma, else a space, else hard at the limit.
          for (; sentence.length() > splitLimit;
               sentence = sentence.substring(cut).replaceFirst("^[,\\s]+", "")) {
            // e.g. with splitLimit 260, minCut is 86; a comma at 200 cuts there, but one at 50 is
            // too early, so the last space at or before 260 is tried, then a hard cut at 260.
            cut = sentence.lastIndexOf(", ", splitLimit);
            int minCut = splitLimit / 3;
            if (cut < minCut) {
              cut = sentence.lastIndexOf(' ', splitLimit);
            }
            if (cut < minCut) {
              cut = splitLimit;
            }
            // When the cut is at a comma, one more character is taken so the comma ends this
            // piece; the loop step then strips leading commas and spaces from the rest.
            pieces.add(sentence.substring(0,
                    (sentence.charAt(Math.min(cut, sentence.length() - 1)) == ',' ? 1 : 0) + cut).trim());
          }
          if (!sentence.isEmpty()) {
            pieces.add(sentence);
          }
          for (String piece : pieces) {
            chunks.add(piece);
          }
          continue;
        }
        // The +1 counts the joining space; e.g. a 1150-character builder plus a 60-character
        // sentence makes 1211, over 1200, so the builder is flushed first.
        if (builder.length() > 0 && sentence.length() + builder.length() + 1 > limit) {
          ReaderFragmenter.flushChunk(builder, chunks);
        }
        if (builder.length() > 0) {
          builder.append(' ');
        }
        builder.append(sentence);
      }
    }
    // Flushes whatever remains after the final sentence.
    ReaderFragmenter.flushChunk(builder, chunks);
    for (String chunk : chunks) {
      queue.add(new PendingDownload(chunk));
    }
  }

  public void advance() {
    // The previous chunk's player is freed before index moves.
    releasePlayer();
    index++;

    // progress counts the chunks before the current one; e.g. index 2 of 5 gives 0.4, and running
    // past the end gives 1.0.
    int done = Math.min(index, queue.size());
    int size = queue.size();
    float progress = size == 0 ? 0f : (float) done / size;
    host.progress = progress;
    FloatingBubbleManager bubbleUi = host.bubble;
    if (bubbleUi != null) {
      SpeechPlayer speaker = host.speaker;
      if (speaker != null) {
        bubbleUi.setReadState(speaker.state, progress);
      }
    }

    // Past the last chunk, continuous mode waits for more text and asks the host to scroll forward
    // once; otherwise reading stops.
    if (index >= queue.size()) {
      if (continuous) {
        waitingForAudio = true;
        setState(BUFFERING);
        if (!completionSent) {
          completionSent = true;
          host.scrollForward();
        }
      } else {
        stop();
      }
      return;
    }

    // In continuous mode, more text is requested as the last queued chunk begins, so new chunks
    // can arrive before it finishes.
    if (!completionSent && continuous && index >= queue.size() - 1) {
      completionSent = true;
      host.scrollForward();
    }

    prefetchAhead();

    PendingDownload current = queue.get(index);
    // useTts marks a chunk that will be spoken by TTS instead of a file. Either way it can play
    // now.
    if (current.file != null || current.useTts) {
      playCurrent();
    } else {
      waitingForAudio = true;
      // A pause during buffering stays PAUSED until resume().
      if (state != PAUSED) {
        setState(BUFFERING);
      }
    }
  }

  public void playCurrent() {
    // Precondition: index points into queue. Nothing starts while paused; resume() calls this
    // again.
    if (state == PAUSED) return;
    PendingDownload pending = queue.get(index);
    String segment = pending.source;
    if (pending.file != null) {
      // Each listener receives the current generation, and the error listener also gets the chunk.
      final int gen = generation;
      try {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mediaPlayer.setDataSource(pending.file.getAbsolutePath());
        mediaPlayer.setOnPreparedListener(new PlaybackStartListener(this, gen));
        mediaPlayer.setOnCompletionListener(new PlaybackEndListener(this, gen));
        mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this, gen, pending));
        // prepareAsync() returns at once; the player prepares in the background and reports
        // through the listeners set above.
        mediaPlayer.prepareAsync();
      } catch (Exception e) {
        // If setting up the player throws, the chunk is switched to TTS for good and spoken now.
        pending.file = null;
        pending.useTts = true;
        releasePlayer();
        speakWithTts(segment);
      }
    } else {
      speakWithTts(segment);
    }
  }

  /** Starts downloads for the current item and the next two. */
  public void prefetchAhead() {
    final int gen = generation;
    // The window covers the current item and the next two; before playback starts (index -1) it
    // covers items 0 to 2.
    final int start = Math.max(0, index);
    for (int i = start; i < Math.min(queue.size(), start + 3); i++) {
      final PendingDownload pending = queue.get(i);
      if (pending.file != null || pending.useTts || pending.requested) continue;
      // requested is set before queueing, so repeated prefetch calls never submit the same chunk
      // twice.
      pending.requested = true;
      executor.execute(new ConnectTimeoutTask(this, gen, pending, 0));
    }
  }

  public void fetchAudio(int gen, PendingDownload pending, int attempt) {
    // Work for a stopped or restarted queue is dropped.
    if (gen != generation) return;
    try {
      File file = fetcher.getSpeechFile(pending.source);
      main.post(new ResultTask(this, gen, pending, file, 0));
    } catch (CodedIOException e) {
      // Code 429 is retried up to three more times, sleeping 3 s, 6 s, then 9 s on this thread; an
      // interrupt during the sleep abandons the chunk.
      if (e.code == 429 && attempt < 3) {
        try {
          Thread.sleep(3000L * (attempt + 1L));
        } catch (InterruptedException ie) {
          return;
        }
        fetchAudio(gen, pending, attempt + 1);
        return;
      }
      // Codes 400, 402, 403 and 413 are not retried and go to a UiTask with the exception; any
      // other code, including 429 after its retries, goes to a ResultTask.
      if (e.code == 402 || e.code == 403 || e.code == 400 || e.code == 413) {
        main.post(new UiTask(gen, 0, this, e));
      } else {
        main.post(new ResultTask(this, gen, pending, e, 1));
      }
    } catch (IOException e) {
      main.post(new ConnectTimeoutTask(this, gen, pending, 1));
    }
  }

  public void onItemReady(PendingDownload pending) {
    // Only the chunk being waited for, compared by identity, starts playback; a result for any
    // other chunk is ignored here, and advance() plays it later if it is ready by then.
    if (!waitingForAudio || index < 0 || index >= queue.size()) {
      return;
    }
    if (queue.get(index) != pending) {
      return;
    }
    waitingForAudio = false;
    playCurrent();
  }

  public void speakWithFallback(PendingDownload pending, String message) {
    SharedPreferences p = VoicePrefs.prefs(appContext);
    // offline_voice defaults to true. Setting useTts routes the chunk to on-device TTS.
    if (p.getBoolean("offline_voice", true) && !ttsFailed) {
      pending.useTts = true;
      // The notice appears once per play() call, since only play() resets offlineNoticeShown.
      if (!offlineNoticeShown) {
        offlineNoticeShown = true;
        host.showToast("Mất kết nối máy chủ – tạm đọc bằng giọng có sẵn của máy");
      }
      onItemReady(pending);
    } else {
      // With the offline voice off, or after TTS failed, the error message is shown and reading
      // stops.
      host.showMessage(message);
      stop();
    }
  }

  public void applySpeed() {
    if (mediaPlayer == null) return;
    // Any exception from setPlaybackParams() is ignored and the previous speed stays.
    try {
      mediaPlayer.setPlaybackParams(
              new PlaybackParams().setSpeed(VoicePrefs.getSpeed(appContext)).setPitch(1f));
    } catch (Exception ignored) {
    }
  }

  public void releasePlayer() {
    if (mediaPlayer != null) {
      try {
        mediaPlayer.reset();
        mediaPlayer.release();
      } catch (Exception ignored) {
      }
      mediaPlayer = null;
    }
  }

  public void speakWithTts(String segment) {
    final int gen = generation;
    if (ttsFailed) {
      host.showMessage("Mất kết nối và máy chưa có giọng đọc tiếng Việt dự phòng");
      stop();
      return;
    }
    UiTask task = new UiTask(gen, 1, this, segment);
    // Until the engine is ready, the task waits in pendingSpeech; each call overwrites it, so only
    // the latest segment is held, and the engine is created only once.
    if (tts == null || !ttsReady) {
      pendingSpeech = task;
      if (tts == null) {
        tts = new TextToSpeech(appContext, new TtsInitListener(this));
      }
      return;
    }
    task.run();
  }

  public void requestAudioFocus() {
    if (audioManager == null) return;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // On O and later the focus request is built once and reused, also by abandonFocus() in
      // stop().
      if (focusRequest == null) {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        focusRequest = AudioFocusHelper.newRequestBuilder()
                .setAudioAttributes(attrs)
                .setOnAudioFocusChangeListener(focusListener)
                .build();
      }
      AudioFocusHelper.requestFocus(audioManager, focusRequest);
    } else {
      // Older versions request transient focus that lets the previous holder lower its volume.
      audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
              AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }
  }

  public void finishContinuous() {
    continuous = false;
    // Stops only if the player has already run out of chunks and is waiting; otherwise the rest of
    // the queue plays and advance() stops at its end.
    if (state != IDLE && waitingForAudio && index >= queue.size()) {
      stop();
    }
  }
}
