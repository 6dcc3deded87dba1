// Stand-in for YImagePicker's MultiPickerBuilder (com.ypx.imagepicker.builder.MultiPickerBuilder).
// The library shows its own gallery; this stand-in hands the pick to the system picker
// (ACTION_GET_CONTENT, started for a result from a headless fragment), copies each picked item into
// the app's cache, applies the builder's rules and gives the items to the listener.
package com.ypx.imagepicker.builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiPickerBuilder {
    private static final String TAG = "ypx.imagepicker.launcher";
    private static final int REQUEST_PICK = 0x1a5;
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private final IPickerPresenter presenter;
    private int maxCount = 9;
    private final Set<MimeType> mimeTypes = EnumSet.noneOf(MimeType.class);
    private final Set<MimeType> filtered = EnumSet.noneOf(MimeType.class);
    private boolean videoSinglePick = true;
    private boolean singlePickImageOrVideoType;
    private int selectMode;
    private long maxVideoDuration = Long.MAX_VALUE;
    private long minVideoDuration;

    public MultiPickerBuilder(IPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public MultiPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** The types that may be picked; none means any image or video. */
    public MultiPickerBuilder mimeTypes(Set<MimeType> types) {
        mimeTypes.clear();
        if (types != null) {
            mimeTypes.addAll(types);
        }
        return this;
    }

    /** Types that are not offered even when mimeTypes names them. */
    public MultiPickerBuilder filterMimeTypes(MimeType... types) {
        for (MimeType t : types) {
            filtered.add(t);
        }
        return this;
    }

    // Options of the library's own gallery screen (columns, camera tile, preview, the original-size
    // button, finishing on the first tap). The system picker has its own screen, so they change
    // nothing here.
    public MultiPickerBuilder setColumnCount(int count) {
        return this;
    }

    public MultiPickerBuilder showCamera(boolean show) {
        return this;
    }

    public MultiPickerBuilder setPreview(boolean preview) {
        return this;
    }

    public MultiPickerBuilder setPreviewVideo(boolean preview) {
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean auto) {
        return this;
    }

    public MultiPickerBuilder setOriginal(boolean original) {
        return this;
    }

    public MultiPickerBuilder setDefaultOriginal(boolean original) {
        return this;
    }

    /** Only one video may be in a pick. */
    public MultiPickerBuilder setVideoSinglePick(boolean single) {
        videoSinglePick = single;
        return this;
    }

    /** A pick holds images or videos, not both. */
    public MultiPickerBuilder setSinglePickImageOrVideoType(boolean single) {
        singlePickImageOrVideoType = single;
        return this;
    }

    /**
     * The library's select mode. Mode 3 adds a crop step; the system picker has none, so there
     * each item's crop result is the picked file as it is.
     */
    public MultiPickerBuilder setSelectMode(int mode) {
        selectMode = mode;
        return this;
    }

    public MultiPickerBuilder setMaxVideoDuration(long ms) {
        maxVideoDuration = ms;
        return this;
    }

    public MultiPickerBuilder setMinVideoDuration(long ms) {
        minVideoDuration = ms;
        return this;
    }

    // Items picked before, and items that may not be picked again: the app gives none (null).
    public MultiPickerBuilder setLastImageList(ArrayList<ImageItem> last) {
        // Both lists are ignored here: the library's gallery would show the last list's items as
        // already chosen and keep the shield list's items from being chosen, and this stub does
        // neither.
        return this;
    }

    public MultiPickerBuilder setShieldList(ArrayList<ImageItem> shield) {
        return this;
    }

    /** Starts the pick; the listener gets the items on the main thread. Cancel gives nothing. */
    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PickFragment fragment = new PickFragment();
        fragment.builder = this;
        fragment.listener = listener;
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.startActivityForResult(buildIntent(), REQUEST_PICK);
    }

    private Set<MimeType> allowed() {
        Set<MimeType> set = mimeTypes.isEmpty() ? EnumSet.allOf(MimeType.class) : EnumSet.copyOf(mimeTypes);
        set.removeAll(filtered);
        return set;
    }

    private Intent buildIntent() {
        Set<MimeType> allowed = allowed();
        boolean images = false, videos = false;
        String[] names = new String[allowed.size()];
        int i = 0;
        for (MimeType t : allowed) {
            names[i++] = t.toString();
            if (t.toString().startsWith("image/")) {
                images = true;
            } else {
                videos = true;
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(images && !videos ? "image/*" : videos && !images ? "video/*" : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, names);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount != 1);
        return intent;
    }

    /** Copies the picked items and applies the rules; runs off the main thread. */
    private ArrayList<ImageItem> collect(Context context, List<Uri> uris) {
        Set<MimeType> allowed = allowed();
        ArrayList<ImageItem> items = new ArrayList<>();
        boolean hasVideo = false;
        Boolean firstIsVideo = null;
        for (Uri uri : uris) {
            File file;
            try {
                file = copyToCache(context, uri);
            } catch (IOException e) {
                tip(context, e.getMessage());
                continue;
            }
            String mime = mimeOf(context, uri, file);
            MimeType type = MimeType.of(mime);
            // The library's gallery lists only the allowed types, but the system picker can still
            // hand back other files, so here they are dropped after the copy, with one tip for
            // each.
            if (type == null || !allowed.contains(type)) {
                tip(context, "不支持的文件类型: " + mime);
                continue;
            }
            boolean video = mime.startsWith("video/");
            // The library's gallery keeps these items from being chosen at all; here an item of
            // the other kind, or a second video, is dropped after the pick with no tip, and a
            // video whose length cannot be read (-1) passes both duration limits.
            if (singlePickImageOrVideoType) {
                if (firstIsVideo == null) {
                    firstIsVideo = video;
                } else if (firstIsVideo != video) {
                    continue;
                }
            }
            if (video) {
                if (videoSinglePick && hasVideo) {
                    continue;
                }
                long duration = videoDuration(file);
                if (duration >= 0 && (duration < minVideoDuration || duration > maxVideoDuration)) {
                    tip(context, "视频时长不符合要求");
                    continue;
                }
                hasVideo = true;
            }
            ImageItem item = new ImageItem(file.getAbsolutePath(), mime);
            if (selectMode == 3) {
                item.setCropUrl(file.getAbsolutePath());
            }
            // The library's gallery stops the user at maxCount, but the system picker has no such
            // cap. Here the first maxCount allowed items are kept in the picker's order, and the
            // tip is posted once for the rest. A maxCount of 0 keeps nothing, so the listener is
            // not called.
            if (items.size() >= maxCount) {
                new Handler(Looper.getMainLooper()).post(() -> presenter.overMaxCountTip(context, maxCount));
                break;
            }
            items.add(item);
        }
        return items;
    }

    private void tip(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> presenter.tip(context, msg));
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), "imagepicker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = uri.getLastPathSegment();
        File out = new File(dir, System.nanoTime() + "_" + (name == null ? "item" : name.replaceAll("[^\\w.-]", "_")));
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        return out;
    }

    private static String mimeOf(Context context, Uri uri, File file) {
        String mime = context.getContentResolver().getType(uri);
        if (mime == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        if (mime == null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), o);
            mime = o.outMimeType;
        }
        return mime == null ? "application/octet-stream" : mime;
    }

    /** The video's length in ms, or -1 when it cannot be read. */
    private static long videoDuration(File file) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(file.getAbsolutePath());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? -1 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                r.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Headless fragment that starts the system picker and takes its answer. */
    public static class PickFragment extends Fragment {
        MultiPickerBuilder builder;
        OnImagePickCompleteListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                // Re-created by the system without its pick: nothing to answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) {
                return;
            }
            Context context = requireContext().getApplicationContext();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            MultiPickerBuilder b = builder;
            OnImagePickCompleteListener l = listener;
            Handler main = new Handler(Looper.getMainLooper());
            IO.execute(() -> {
                ArrayList<ImageItem> items = b.collect(context, uris);
                if (!items.isEmpty()) {
                    main.post(() -> l.onImagePickComplete(items));
                }
            });
        }
    }
}
