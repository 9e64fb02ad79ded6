package com.torsavio.social.controller.helper;

import android.net.Uri;
import android.os.Environment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;

/**
 * Static helpers that configure a TakePhoto instance and then start a capture or a pick.
 */
public class TakePhotoHelper {

    /**
     * Built once when the class loads, so every call in the process points at the same file under
     * external storage.
     */
    private static String path = "/SocialIcon/" + System.currentTimeMillis()+ ".jpg";

    public static void PickByTake(TakePhoto photo, boolean isCompress, boolean isCrop) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // The folder must exist before the Uri goes to the camera or cropper, which write the
        // image into it.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);

        /*****压缩参数设置*****************************************/
        if (isCompress) {
            // 100 * 1024 = 102400 is passed as the size limit and 800 as both target sides.
            configCompress(true, 100 * 1024, 800, 800, photo, true, false);
        }
        /********************************************************/

        configTakePhotoOption(photo, true, true);

        if (isCrop) {
            photo.onPickFromCaptureWithCrop(imageUri, getCropOptions(800, 800, true, true));
        } else {
            photo.onPickFromCapture(imageUri);
        }
    }

    /**
     * With limit above 1, multi-select opens and fromDocuments is ignored; otherwise fromDocuments
     * chooses documents over the gallery. imageUri is used only by the crop variants.
     */
    public static void PickBySelect(TakePhoto photo, int limit, boolean isCrop, boolean isCompress, boolean fromDocuments) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);

        /*****压缩参数设置*****************************************/
        if (isCompress) {
            configCompress(true, 100 * 1024, 800, 800, photo, true, false);
        }
        /********************************************************/

        configTakePhotoOption(photo, true, true);

        if (limit > 1) {
            if (isCrop) {
                photo.onPickMultipleWithCrop(limit, getCropOptions(800, 800, true, true));
            } else {
                photo.onPickMultiple(limit);
            }
        } else {
            if (fromDocuments) {
                if (isCrop) {
                    photo.onPickFromDocumentsWithCrop(imageUri, getCropOptions(800, 800, true, true));
                } else {
                    photo.onPickFromDocuments();
                }
            } else {
                if (isCrop) {
                    photo.onPickFromGalleryWithCrop(imageUri, getCropOptions(800, 800, true, true));
                } else {
                    photo.onPickFromGallery();
                }
            }
        }
    }



    /**
     * When useTakePhotoOwn is true the sizes set an aspect ratio (800 by 800 gives 1:1); otherwise
     * they set the exact output size.
     */
    private static CropOptions getCropOptions(int height, int width, boolean withOwnCrop, boolean useTakePhotoOwn) {
        CropOptions.Builder builder = new CropOptions.Builder();
        if (useTakePhotoOwn) {
            builder.setAspectX(width).setAspectY(height);
        } else {
            builder.setOutputX(width).setOutputY(height);
        }
        builder.setWithOwnCrop(withOwnCrop);
        return builder.create();
    }

    /**
     * 压缩参数设置
     *
     * @param needCompress      true 使用自带压缩工具，false 使用鲁班压缩
     * @param maxSize           最大容量
     * @param width             压缩目标宽度
     * @param height            压缩目标高度
     * @param takephoto         takephoto
     * @param showCompressDailog 压缩时显示dialog
     * @param reservePixels     是否保留原图
     */
    private static void configCompress(boolean needCompress, int maxSize, int width, int height, TakePhoto takephoto, boolean showCompressDailog, boolean reservePixels) {
        CompressConfig config;
        //压缩工具
        if (needCompress) {
            // maxSize is the size cap; the larger of width and height is passed as the pixel
            // bound, for 800 and 800 that is 800.
            config = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(width >= height ? width : height).enableReserveRaw(reservePixels).create();
        } else {
            //鲁班压缩
            LubanOptions option = new LubanOptions.Builder().setMaxHeight(height).setMaxWidth(width).setMaxSize(maxSize).create();
            // This path keeps width and height as separate limits and passes maxSize as its size
            // cap.
            config = CompressConfig.ofLuban(option);
            config.enableReserveRaw(reservePixels);
        }
        takephoto.onEnableCompress(config, showCompressDailog);
    }

    /**
     * 是否使用takephoto自带的相册
     * 是否纠正图片角度
     *
     * @param needOwnGallery  使用自带相册
     * @param correctImage    纠正图片角度
     */
    private static void configTakePhotoOption(TakePhoto takePhoto, boolean needOwnGallery, boolean correctImage) {
        // Each option is set only when its flag is true; false leaves the builder's default.
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        if (needOwnGallery) {
            builder.setWithOwnGallery(true);
        }
        if (correctImage) {
            builder.setCorrectImage(true);
        }
        takePhoto.setTakePhotoOptions(builder.create());
    }

}
