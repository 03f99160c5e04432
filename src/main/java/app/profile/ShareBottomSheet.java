package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.AppUtils;

import androidx.fragment.app.FragmentManager;

import com.download.snake.video.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import pojo.UserModel;

/**
 * Bottom sheet of share options. Each tap is reported to a ShareListener as an int code. The
 * report/delete row becomes a delete row when the current user's userId equals ownerUserId.
 */
public class ShareBottomSheet extends BottomSheetDialogFragment {

    private View reportDeleteLayout;
    private ImageView reportDeleteImage;
    private TextView reportDeleteText;
    private View whatsAppShareLayout;
    private View facebookShareLayout;
    private View messengerShareLayout;
    private View instagramShareLayout;
    private View saveVideoLayout;
    private View moreShareLayout;
    private int ownerUserId;
    private ShareListener listener;
    private UserModel userModel;

    /** The system recreates the sheet through this one, with the arguments that keep ownerUserId. */
    public ShareBottomSheet() {
    }

    public ShareBottomSheet(int ownerUserId) {
        this.ownerUserId = ownerUserId;
        Bundle arguments = new Bundle();
        arguments.putInt("sourceType", ownerUserId);
        setArguments(arguments);
    }

    /**
     * The listener is assigned after show returns. Until it is set, and in a sheet the system
     * recreated, taps reach no listener.
     */
    public void show(FragmentManager fragmentManager, String tag, ShareListener listener) {
        super.show(fragmentManager, tag);
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_share_bottom_shee, container, false);
        ownerUserId = getArguments().getInt("sourceType");
        userModel = AppUtils.getCurrentUser();

        whatsAppShareLayout = view.findViewById(R.id.lyaoutShareWhatsApp);
        facebookShareLayout = view.findViewById(R.id.layoutFacebookShare);
        instagramShareLayout = view.findViewById(R.id.lyoutShareInstagram);
        messengerShareLayout = view.findViewById(R.id.lyoutShareMessenger);
        moreShareLayout = view.findViewById(R.id.lyoutShareMore);
        reportDeleteLayout = view.findViewById(R.id.layoutReportDelete);
        saveVideoLayout = view.findViewById(R.id.layoutSaveVideo);

        reportDeleteImage = view.findViewById(R.id.imgReportDelete);
        reportDeleteText = view.findViewById(R.id.txtReportDelete);

        View cancelLayout = view.findViewById(R.id.txtCancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        whatsAppShareLayout.setOnClickListener(clickListener);
        facebookShareLayout.setOnClickListener(clickListener);
        instagramShareLayout.setOnClickListener(clickListener);
        messengerShareLayout.setOnClickListener(clickListener);
        moreShareLayout.setOnClickListener(clickListener);
        reportDeleteLayout.setOnClickListener(clickListener);
        saveVideoLayout.setOnClickListener(clickListener);

        // The owner of the item gets a delete option instead of report
        if (userModel != null) {
            // Delete mode only when userId equals the ownerUserId given to the constructor. With no
            // current user, the row keeps its layout defaults.
            if (userModel.userId == this.ownerUserId) {
                reportDeleteImage.setImageResource(R.drawable.ic_delete_bottomsheet);
                reportDeleteText.setText("Delete");
            }
        }

        return view;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // dismiss runs first on every tap, even when no listener is set.
            dismiss();
            if(listener == null) return;
            // Codes are fixed per row: save 1, WhatsApp 2, Facebook 3, Instagram 4, Messenger 5,
            // more 6. Rows are matched by view id, so each needs a distinct id in the layout.
            if (v.getId() == whatsAppShareLayout.getId()) {
                listener.onOptionSelected(2);
            } else if (v.getId() == facebookShareLayout.getId()) {
                listener.onOptionSelected(3);
            } else if (v.getId() == instagramShareLayout.getId()) {
                listener.onOptionSelected(4);
            } else if (v.getId() == messengerShareLayout.getId()) {
                listener.onOptionSelected(5);
            } else if (v.getId() == moreShareLayout.getId()) {
                listener.onOptionSelected(6);
            } else if (v.getId() == saveVideoLayout.getId()) {
                listener.onOptionSelected(1);
            } else if (v.getId() == reportDeleteLayout.getId()) {

                // This is the same test as in onCreateView, so the code sent matches the label
                // shown: 60312 when the row reads Delete, 60212 otherwise. userModel is the value
                // captured when the view was created.
                if (userModel != null && userModel.userId == ownerUserId) {
                    listener.onOptionSelected(60312);
                } else {
                    listener.onOptionSelected(60212);
                }
            }
        }
    };

    public interface ShareListener {
        void onOptionSelected(int type);
    }
}
