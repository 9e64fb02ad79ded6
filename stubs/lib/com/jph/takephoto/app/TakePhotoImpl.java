// Replacement for TakePhoto 4.x (not served by Maven Central): the TakePhoto of a
// TakePhotoActivity or TakePhotoFragment. The gallery is ACTION_PICK, documents and multiple
// images ACTION_GET_CONTENT, the camera ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT (a file Uri is handed
// on as a content Uri of the app's FileProvider, authority <package>.fileprovider). A picked Uri
// becomes a file path: a file Uri's own path, else MediaStore's DATA column when that file can be
// read, else a copy of the Uri's content in the app's cache directory.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the camera or a picker through start, from the fragment when one was given and
 * otherwise from the activity. A launch that no app can handle is reported at once through
 * takeFail. onActivityResult ignores other request codes. For its own codes it makes one listener
 * call: takeCancel for a result that is not OK, takeFail when no readable image came back, and
 * takeSuccess otherwise. captureUri and limit are set at launch and read when the result arrives,
 * so a second launch before then overwrites them.
 */
public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_CAPTURE = 1201;
    private static final int REQUEST_PICK = 1202;

    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri captureUri;
    private int limit = 1;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        captureUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = outPutUri;
        if (ContentResolver.SCHEME_FILE.equals(outPutUri.getScheme())) {
            output = FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider",
                    new File(outPutUri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        start(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        onPickFromCapture(outPutUri);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        start(intent, REQUEST_PICK);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        onPickMultiple(limit);
    }

    @Override
    public void onPickFromDocuments() {
        onPickMultiple(1);
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        // outPutUri and options are ignored, and the result is the picked file's own path or a
        // cache copy of it. In TakePhoto, by contrast, the crop is written to outPutUri and that
        // path is returned.
        onPickFromDocuments();
    }

    @Override
    public void onPickFromGallery() {
        limit = 1;
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        // outPutUri and options are ignored, as in onPickFromDocumentsWithCrop. TakePhoto would
        // deliver the cropped image at outPutUri, but here the gallery image comes back uncropped
        // from its own location.
        onPickFromGallery();
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        TResult result = new TResult(images);
        if (requestCode == REQUEST_CAPTURE) {
            if (captureUri == null || !new File(captureUri.getPath()).isFile()) {
                listener.takeFail(result, "The camera saved no image");
                return;
            }
            images.add(new TImage(captureUri.getPath()));
        } else {
            for (Uri uri : pickedUris(data)) {
                String path = toPath(uri);
                if (path == null) {
                    listener.takeFail(result, "Cannot read the image " + uri);
                    return;
                }
                images.add(new TImage(path));
            }
            if (images.isEmpty()) {
                listener.takeFail(result, "No image was picked");
                return;
            }
        }
        listener.takeSuccess(result);
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(new ArrayList<TImage>()), "No app can do this");
        }
    }

    private Context context() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    /** The picked Uris, at most limit of them. */
    private List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clipData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? data.getClipData() : null;
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < limit; i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** A readable file path for the image at uri, or null. */
    private String toPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context().getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // The provider has no DATA column (documents): the content is copied below.
        }
        File dir = context().getExternalCacheDir() != null ? context().getExternalCacheDir() : context().getCacheDir();
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("takephoto_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
