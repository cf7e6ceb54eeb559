/*
 * Turns image-valued property changes into drawables cached by URI. collectImageUris runs each
 * change through a per-property ImageUriConverter that records URIs into one shared UriCollector.
 * fetchUris then sends each uncached URI, chosen by scheme, to the dashboard channel or the async
 * downloader, marks it pending and files the callback under a fresh request id. Bitmaps return
 * through deliverBitmap or handleResponse and are cached, and once the pending set for the current
 * id is empty a completion task is posted to the dispatcher. fetch instead loads bitmaps
 * synchronously and runs the callback itself.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements ImageRequestHandler, TimedSession {

  static final String TAG = ImageLoader.class.getSimpleName();

  private final Context context;
  LogWriter networkReader;
  RemoteCallSender bridge;
  private final ActivityTracker dispatcher;
  final LoadQueue loadQueue;
  /**
   * URIs of the current request still waiting for a bitmap; notifyIfDone posts completion only
   * once this is empty.
   */
  private Set<URI> pendingUris;
  /**
   * Request id under which each dashboard-routed URI was asked for, so handleResponse can hand
   * deliverBitmap the right id; entries are never removed here.
   */
  private Map<URI, Integer> requestIds;
  /**
   * Callbacks keyed by request id; fetchUris clears the map before adding, so only the newest
   * request's list is kept.
   */
  Map<Integer, List<ApptimizeTask>> callbacks;
  /**
   * One converter per known property name, all writing into the same uriCollector.
   */
  private Map<String, ImageUriConverter> decoders;
  private static final Set<String> knownTypes;
  DashboardChannel dashboardChannel;
  /**
   * Incremented by each fetchUris call; results arriving for an older id are still cached but
   * trigger no completion.
   */
  private int requestCounter;
  Map<URI, Drawable> drawableCache;
  /**
   * Reverse lookup from drawable to URI; as a WeakHashMap it drops an entry once its drawable key
   * is no longer strongly reachable elsewhere.
   */
  Map<Drawable, URI> drawableUris;
  final UriLatchTracker latchTracker;
  private UriCollector uriCollector;
  final ImageDownloader downloader;
  // non-zero switches loops and branches below into their alternate flow
  public static int flowCounter;
  private static final String[] strings;

  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", ""
    };
    // Each entry is decoded once at class load; later code reads the table by index.
    strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      strings[index] = decode(encoded[index]);
    }
    // The known types are the property names that get a decoder; the unmodifiable view keeps
    // callers of isKnownType from changing them.
    Set<String> types = new KnownTypeSet();
    knownTypes = Collections.unmodifiableSet(types);
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(final String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The key repeats every five characters, so position 7 uses the same key as position 2; XOR
      // with the same key restores the input.
      switch (index % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 28;
          break;
        case 2:
          key = 85;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 91;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public static boolean isKnownType(final String value) {
    return knownTypes.contains(value);
  }

  @Override
  public long getChecksum() {
    return 0;
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {

  }

  @Override
  public void reset() {

  }

  public ImageLoader(final Context context, final ActivityTracker dispatcher,
          final ExecutorService decodePool, final NetworkAccess network, final LoadQueue loadQueue) {
    int state = flowCounter;
    this.drawableCache = new HashMap<URI, Drawable>();
    this.drawableUris = new WeakHashMap<Drawable, URI>();
    this.pendingUris = new HashSet<URI>();
    this.requestIds = new HashMap<URI, Integer>();
    this.callbacks = new ConcurrentHashMap<Integer, List<ApptimizeTask>>();
    this.latchTracker = new UriLatchTracker(this);
    this.requestCounter = 0;
    // Keeps the application context instead of the context passed in.
    this.context = context.getApplicationContext();
    this.dispatcher = dispatcher;
    this.loadQueue = loadQueue;

    // Binds a remote-call sender and a log writer on the process bridge, each to a method of this
    // loader; if the method lookup fails, both are built unbound and the error is logged.
    try {
      bridge =
          new MethodBinder(this).bind(strings[9],
              ImageLoader.class.getDeclaredMethod("", String.class)).build(
              loadQueue.getBridge());
      networkReader =
          new MethodBinder(this).bind(strings[8],
              ImageLoader.class.getDeclaredMethod("", String.class)).buildLog(
              loadQueue.getBridge());
    } catch (final NoSuchMethodException e) {
      ApptimizeLog.errorForced(TAG, strings[10], e);
      bridge = new MethodBinder(this).build(loadQueue.getBridge());
      networkReader = new MethodBinder(this).buildLog(loadQueue.getBridge());
    }

    // The downloader shares latchTracker with this loader.
    this.downloader = new ImageDownloader(new BitmapDelivery(this), context, decodePool, network, latchTracker);

    this.uriCollector = new UriCollector(this);

    // With the counter at zero every known type gets its own converter; each records into
    // uriCollector, so collectImageUris can read the combined URIs afterwards.
    this.decoders = new HashMap<String, ImageUriConverter>();
    for (final String type : knownTypes) {
      this.decoders.put(type, ImageUriConverter.create(uriCollector));
      if (state != 0) {
        break;
      }
    }
    if (ApptimizeTask.flowFlag) {
      state++;
      flowCounter = state;
    }
  }

  public Resources getResources() {
    return context.getResources();
  }

  public void setDashboardChannel(final DashboardChannel dashboardChannel) {
    this.dashboardChannel = dashboardChannel;
  }

  /**
   * Deserializes only when the value is an instance of the converter's serialized type; otherwise
   * it throws a JSONException carrying the value, which collectImageUris treats as a cue to try
   * the payload's converter.
   */
  private static <S, T> void applyTypedValue(final Converter<S, T> converter, final Object serializedValue)
      throws JSONException {
    ApptimizeLog.debugLocal(TAG, strings[12] + converter + strings[11] + serializedValue);
    if (converter.serializedType().isInstance(serializedValue)) {
      converter.deserialize(converter.serializedType().cast(serializedValue));
      if (flowCounter == 0) {
        return;
      }
    }
    throw new JSONException(strings[13] + serializedValue);
  }

  /**
   * Synchronized because uriCollector is shared and cleared at the start, so each call returns
   * only the URIs of the given changes.
   */
  private synchronized List<URI> collectImageUris(List<ChangeEntry> changeEntries) {
    final int state = flowCounter;
    final List<ChangeItem> items = ChangeEntry.collectItems(changeEntries);

    uriCollector.clear();
    try {
      for (final ChangeItem item : items) {
        if (item instanceof PropertyChange) {
          PropertyChange change = (PropertyChange) item;
          if (this.decoders.containsKey(change.getName())) {
            ImageUriConverter converter = this.decoders.get(change.getName());
            try {
              // A type mismatch falls back to a converter chosen from the change's payload, and a
              // warning is logged if there is none. If that second try also throws, the outer
              // catch logs it and the remaining items are skipped, returning the URIs gathered so
              // far.
              applyTypedValue(converter, change.getValue());
            } catch (JSONException e) {
              Converter<?, ?> jsonConverter = converter.payloadConverter(change.getPayload());
              if (jsonConverter != null) {
                applyTypedValue(jsonConverter, change.getValue());
              }
              if (jsonConverter == null || state != 0) {
                ApptimizeLog.warningForced(TAG, strings[19], e);
              }
            }
          }
        }
        if (state != 0) {
          break;
        }
      }
    } catch (JSONException | LoadException e) {
      ApptimizeLog.warningForced(TAG, strings[20], e);
    }
    ApptimizeLog.debugLocal(TAG, strings[21] + uriCollector.getUris());

    return uriCollector.getUris();
  }

  public void loadImages(final List<ChangeEntry> changeEntries, final ApptimizeTask callback) {
    List<URI> uris = collectImageUris(changeEntries);
    // With no image URIs the callback runs at once on the calling thread and no request id is
    // used.
    if (uris.isEmpty()) {
      callback.run();
      if (flowCounter == 0) {
        return;
      }
    }
    fetchUris(uris, callback);
  }

  private synchronized void fetchUris(final List<URI> uris, final ApptimizeTask callback) {
    final int state = flowCounter;
    // Starting a new id and clearing the pending set and callbacks abandons any earlier request:
    // its late deliveries still fill the cache, but notifyIfDone ignores their old id.
    this.requestCounter++;

    // cancel previous pending requests for now
    pendingUris.clear();
    callbacks.clear();

    for (final URI uri : uris) {
      // Cached URIs are skipped, so a fully cached list leaves the pending set empty and the
      // notifyIfDone call at the end posts completion at once.
      if (!drawableCache.containsKey(uri) || state != 0) {
        ApptimizeLog.debugForced(TAG, strings[5] + uri);
        pendingUris.add(uri);
        final String scheme = uri.getScheme();
        // pick the loader for the URI scheme
        dispatch: {
          // This scheme is requested from the dashboard channel, with the current id recorded so
          // handleResponse can match the reply.
          if (scheme.equals(strings[4])) {
            if (this.dashboardChannel == null) {
              break dispatch;
            }
            requestIds.put(uri, requestCounter);
            this.dashboardChannel.requestImage(uri);
            if (state == 0) {
              break dispatch;
            }
          }
          // Either of these schemes is loaded asynchronously by the downloader under the current
          // id.
          if (scheme.equals(strings[6]) || scheme.equals(strings[1])) {
            downloader.loadAsync(uri, requestCounter);
            if (state == 0) {
              break dispatch;
            }
          }
          // This scheme needs no loading, so the URI leaves the pending set straight away.
          if (scheme.equals(strings[2])) {
            pendingUris.remove(uri);
            if (state == 0) {
              break dispatch;
            }
          }
          // Any other scheme is logged and its URI stays in the pending set.
          ApptimizeLog.warningForced(TAG, strings[3] + uri);
        }
      }
      if (state != 0) {
        break;
      }
    }
    // The callback is filed while this thread still holds the loader's monitor; deliverBitmap is
    // synchronized on the same object, so no result can finish the request before the callback
    // exists.
    callbacks.put(requestCounter, new ArrayList<ApptimizeTask>());
    callbacks.get(requestCounter).add(callback);
    notifyIfDone(requestCounter);
  }

  private synchronized void notifyIfDone(final int requestId) {
    // Results for any id but the newest are ignored.
    if (requestId != this.requestCounter) {
      return;
    }
    if (pendingUris.isEmpty()) {
      // Posts the completion task for this id to the dispatcher, then flushes the latch tracker.
      this.dispatcher.post(new ImageRequestCompletionTask(this, requestId));
      latchTracker.flushPending();
    }
  }

  /**
   * @param uri bitmap URI
   * @param bitmap the image
   */
  private synchronized void cacheBitmap(final URI uri, final Bitmap bitmap) {
    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
    // Releases the URI in the latch tracker, caches the drawable both ways and clears the URI from
    // the pending set.
    latchTracker.releaseUri(uri);
    drawableCache.put(uri, bitmapDrawable);
    drawableUris.put(bitmapDrawable, uri);
    pendingUris.remove(uri);
  }

  /**
   * Caches the bitmap, then checks for completion against the id the load was issued under.
   */
  final synchronized void deliverBitmap(final URI uri, final Bitmap bitmap, final int requestId) {
    ApptimizeLog.infoForced(TAG, strings[0] + uri);
    cacheBitmap(uri, bitmap);
    notifyIfDone(requestId);
  }

  private byte[] decodeDataUri(String data) throws IOException {
    // Rejects input without the required prefix, then Base64-decodes what remains after dropping a
    // leading run as long as strings[14].
    if (!data.startsWith(strings[15])) {
      throw new IOException(strings[16] + data);
    }
    return Base64Codec.decode(data.substring(strings[14].length()));
  }

  public void handleResponse(final JSONObject responseMessage) {
    try {
      // The image bytes and the URI come from two fields of the message; the raw bytes go to the
      // latch tracker before any delivery.
      byte[] imageData = decodeDataUri(responseMessage.getString(strings[27]));
      Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

      URI uri = new URI(responseMessage.getString(strings[23]));
      latchTracker.storeResponse(uri, imageData);
      // Only URIs that fetchUris sent to the dashboard are delivered; any other reply is just
      // logged.
      if (this.requestIds.containsKey(uri)) {
        deliverBitmap(uri, bitmap, this.requestIds.get(uri));
        if (flowCounter == 0) {
          return;
        }
      }
      ApptimizeLog.infoForced(TAG, strings[26] + uri);
    } catch (JSONException e) {
      ApptimizeLog.infoForced(TAG, strings[22], e);
    } catch (IOException e) {
      ApptimizeLog.infoForced(TAG, strings[24], e);
    } catch (URISyntaxException e) {
      ApptimizeLog.infoForced(TAG, strings[25], e);
    }
  }

  @Override
  public void enqueue(final BaseEvent event, final ApptimizeTask callback) {
    // Asynchronous path: completion comes later through the dispatcher.
    loadImages(event.getChanges(), callback);
  }

  @Override
  public void fetch(final BaseEvent event, final ApptimizeTask callback) {
    // Loads each URI on the calling thread without request ids. A null bitmap is warned about and
    // skipped, and the callback runs after the loop.
    final int state = flowCounter;
    List<URI> uris = collectImageUris(event.getChanges());
    for (final URI uri : uris) {
      Bitmap bitmap = downloader.loadBitmap(uri);
      if (bitmap == null) {
        ApptimizeLog.warningForced(TAG, String.format(strings[7], uri));
        if (state == 0) {
          continue;
        }
      }
      cacheBitmap(uri, bitmap);
      if (state != 0) {
        break;
      }
    }
    callback.run();
  }

  public DrawableMapper createDrawableMapper() {
    return new DrawableUriMapper(this);
  }

  /**
   * True only if every collected URI is already cached, and also true when the changes hold no
   * image URIs.
   */
  public synchronized boolean isCached(List<ChangeEntry> changeEntries) {
    final int state = flowCounter;
    List<URI> uris = collectImageUris(changeEntries);
    for (final URI uri : uris) {
      if (!drawableCache.containsKey(uri)) {
        return false;
      }
      if (state != 0) {
        break;
      }
    }
    return true;
  }

  /**
   * Fetches one URI with an ImageFlushTask as callback. Like any fetchUris call it abandons the
   * request in progress, and a parse failure is logged with nothing fetched.
   */
  private void loadUri(final String urlString) {
    this.loadQueue.getBridge().check();
    URI cacheUri = null;
    try {
      cacheUri = new URI(urlString);
    } catch (URISyntaxException e) {
      ApptimizeLog.warningForced(TAG, strings[17], e);
    }
    if (cacheUri != null) {
      List<URI> uriList = new LinkedList<URI>();
      uriList.add(cacheUri);
      fetchUris(uriList, new ImageFlushTask(this));
    }
  }

  /**
   * Releases the URI in the latch tracker only; the drawable caches keep their entries.
   */
  private void evictFromCache(final String urlString) {
    URI cacheUri = null;
    try {
      cacheUri = new URI(urlString);
    } catch (URISyntaxException e) {
      ApptimizeLog.warningForced(TAG, strings[18], e);
    }
    if (cacheUri != null) {
      latchTracker.releaseUri(cacheUri);
    }
  }
}
