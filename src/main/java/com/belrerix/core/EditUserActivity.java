/*
 * Lets the signed-in user change their display name and avatar. Choosing an avatar runs tap,
 * storage-permission check, gallery pick and square crop, and onActivityResult then stores the
 * cropped file's path in imagePath. Saving posts the token, user id, name and that file if one is
 * set. A code of 200 updates the stored user and posts an event before closing. Without a current
 * user the screen closes at once.
 */
package com.belrerix.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.download.snake.video.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import app.media.Logger;
import app.media.Events;
import app.media.AppUtils;
import app.media.VideoApi;

import org.json.JSONObject;

import pojo.UserModel;

public class EditUserActivity extends BaseAct {
    public ImageView profileImage;
    public EditText nameInput;
    public Button saveButton;
    public UserModel user;
    /**
     * Stays null until a crop succeeds; while empty, the save request carries no image part.
     */
    public String imagePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = AppUtils.getCurrentUser();
        if (user == null) {
            finish();
        } else {
            setContentView(R.layout.activity_edit_user);
            setupToolbar("Edit Profile");
            enableHomeButton();
            profileImage = findView(R.id.imgUserEdit);
            nameInput = findView(R.id.edtNameUserProfile);
            saveButton = findView(R.id.btnEditUserProfile);
            // String.valueOf turns a null avatar URL into the text "null" instead of passing null
            // to load, so the placeholder covers the failed load.
            Picasso.with(activity()).
                    load(String.valueOf(user.getAvatarUrl()))
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop()
                    .fit().into(profileImage);
            nameInput.setText(user.name);
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When this returns false nothing opens now; onRequestPermissionsResult starts
                    // the picker once write-storage permission is held.
                    if (AppUtils.checkStoragePermission(activity(), 101)) {
                        pickImage();
                    }
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String name = nameInput.getText().toString();
                    // Only emptiness is checked, so a whitespace-only name such as "  " passes and
                    // is sent as typed.
                    if (TextUtils.isEmpty(name)) {
                        nameInput.requestFocus();
                        nameInput.setError("Required");
                    } else {
                        AppUtils.hideKeyboard(activity());
                        // The dialog is non-cancelable so the user can't act again mid-request;
                        // onFinish dismisses it after both success and failure.
                        final AlertDialog dialog = new AlertDialog.Builder(activity()).create();
                        dialog.setMessage("Please wait while editing profile information");
                        dialog.setCancelable(false);
                        dialog.show();
                        RequestParams params = new RequestParams();
                        params.put("key", user.token);
                        params.put("user", user.userId);
                        params.put("name", name);
                        if (!TextUtils.isEmpty(imagePath)) {
                            // A FileNotFoundException only drops the image part; the name change
                            // is still sent.
                            try {
                                File imageFile = new File(imagePath);
                                params.put("image", imageFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        VideoApi.postRequest(VideoApi.userEditUrl(), params, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    Logger.logDebug("MyEditRes", responseString);
                                    JSONObject res = new JSONObject(responseString);
                                    int code = res.getInt("code");
                                    // Success is judged by the code field in the JSON body,
                                    // separately from the HTTP status that routed the response to
                                    // onSuccess.
                                    if (code == 200) {
                                        AppUtils.showToast(activity(), "Profile edited");
                                        // isNull is true for both a missing and a JSON-null image,
                                        // and in either case the current avatar URL is kept, so a
                                        // name-only edit leaves the picture as it was.
                                        String updatedImageUrl = (!res.isNull("image")) ? res.getString("image") : AppUtils.getCurrentUser().avatarUrl;
                                        AppUtils.updateUserInfo(name, updatedImageUrl);
                                        // The user is read again after updateUserInfo, so the
                                        // posted event uses the user as it stands after the
                                        // update.
                                        Events.postUser(AppUtils.getCurrentUser());
                                        finish();
                                    } else {
                                        AppUtils.showToast(activity(), "Failed to edit");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(activity(), "Failed to edit");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                throwable.printStackTrace();
                                AppUtils.showToast(activity(), "Failed to edit");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Opens a gallery-only, single-image picker that yields a JPG scaled to 200x200; the path
     * returns through onActivityResult under the picker's request code.
     */
    public final void pickImage() {
        new ImagePicker.Builder(activity()).mode(ImagePicker.Mode.GALLERY).compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                .directory(ImagePicker.Directory.DEFAULT).extension(ImagePicker.Extension.JPG).allowMultipleImages(false).scale(200, 200).enableDebuggingMode(true).build();
    }

    /**
     * Starts a 1:1 crop at 200x200 with guidelines shown; passing this activity routes the result
     * back to its onActivityResult.
     */
    public final void cropImage(Uri source) {
        CropImage.activity(source).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).setRequestedSize(200, 200).start(EditUserActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 42141: image picker result, 203: crop result
            if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE
                    && resultCode == RESULT_OK
                    && data != null) {
                List<String> imagePaths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                // Only the first path is used, matching allowMultipleImages(false).
                cropImage(Uri.fromFile(new File(imagePaths.get(0))));
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The crop result is read before resultCode is checked; a cancelled crop leaves
                // both the preview and imagePath unchanged.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    Picasso.with(activity()).load(resultUri).fit().into(profileImage);
                    Logger.logDebug("ImagePath", resultUri.getPath());
                    // The bitmap is decoded only to log its size; imagePath keeps the file path,
                    // which the save step uploads.
                    Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
                    Logger.logDebug("ImagePath Size", bitmap.getWidth() + "    :::   " + bitmap.getHeight());
                    imagePath = resultUri.getPath();
                }
            }
        } catch (Exception e) {
            // Any exception in either branch ends in this one generic toast, and because imagePath
            // is set last, it keeps its previous value.
            AppUtils.showToast(getApplicationContext(), "Failed");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The check reads the current permission state rather than grantResults or requestCode, so
        // any permission callback opens the picker while write-storage permission is held.
        if (ContextCompat.checkSelfPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            pickImage();
    }


}
