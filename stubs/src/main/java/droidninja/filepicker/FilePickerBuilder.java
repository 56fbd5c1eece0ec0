// Stand-in for the droidninja file picker library, which no registry serves: the system picker
// chooses the files and FilePickerActivity hands their paths back under the keys callers read.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.utils.Orientation;

/**
 * Options that only shape the library's own picker screens (theme, tabs, folders, camera, GIFs,
 * orientation) have no counterpart in the system picker and are accepted as they are.
 */
public class FilePickerBuilder {

    private int maxCount = 1;
    private String title;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enable) {
        return this;
    }

    /**
     * Ignored: pickPhoto asks only for images, where the library with this on also lists videos.
     */
    public FilePickerBuilder enableVideoPicker(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        return this;
    }

    public FilePickerBuilder showTabLayout(boolean show) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        return this;
    }

    /** The result holds the picked images' paths under "SELECTED_PHOTOS". */
    public void pickPhoto(Activity context, int requestCode) {
        start(context, requestCode, "image/*", FilePickerActivity.KEY_SELECTED_PHOTOS);
    }

    /** The result holds the picked documents' paths under "SELECTED_DOCS". */
    public void pickFile(Activity context, int requestCode) {
        // Only PDFs can be picked here; the library's document picker also lists Word, Excel,
        // PowerPoint and text files by default.
        start(context, requestCode, "application/pdf", FilePickerActivity.KEY_SELECTED_DOCS);
    }

    private void start(Activity context, int requestCode, String mimeType, String resultKey) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(FilePickerActivity.EXTRA_RESULT_KEY, resultKey);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(FilePickerActivity.EXTRA_TITLE, title);
        context.startActivityForResult(intent, requestCode);
    }
}
