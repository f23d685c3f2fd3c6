/*
 * Displays the account's QR code for receiving money and lets the user share it as an image or
 * rebuild it with an amount. onCreateView encodes a JSON-like string made from the account's email
 * and city into a 400 by 400 QR bitmap, requests storage permissions when neither is granted, and
 * wires two buttons. The share button writes the image currently shown to a PNG in the public
 * Pictures folder and sends it through a FileProvider URI and a chooser. The amount button opens a
 * dialog whose checked number is added, together with getNationality, to the encoded string,
 * replacing the code shown. The class also implements ZXingScannerView.ResultHandler with an empty
 * handleResult.
 */
package com.renrelin.verify_account.ui.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.User;
import com.renrelin.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class QrCodeFragment extends Fragment implements ZXingScannerView.ResultHandler {
    ImageView qrImage;
    TextView btnShare,btnAmount;
    /**
     * Both are refreshed from the image view on every share, so the shared file holds whatever
     * code is on screen, including one rebuilt with an amount.
     */
    private BitmapDrawable qrDrawable;
    private Bitmap qrBitmap;

    private static final String ARG_SECTION_NUMBER = "section_number";

    public QrCodeFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //noinspection unused
            int number = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare
     * against it.
     */
    private int REQUEST_CODE = 200;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_qrcode2, container, false);
        TextView ho_ten = rootView.findViewById(R.id.name);
        qrImage = (ImageView) rootView.findViewById(R.id.qr_code);
        btnShare = (TextView) rootView.findViewById(R.id.share);
        btnAmount = (TextView) rootView.findViewById(R.id.amount);


        User user = ApplicationController.getInstance().getAccount();
        String data = "{ \"name\":\""+user.getEmail()+"\" ,\"tk\":\""+user.getCity()+"\"}";
        MultiFormatWriter writer = new MultiFormatWriter();
        try{
            // The 400 by 400 size is in pixels of the bit matrix, which BarcodeEncoder turns into
            // a Bitmap. If encoding fails, the image view keeps its layout content.
            BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE,400,400);
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.createBitmap(matrix);
            qrImage.setImageBitmap(bitmap);
        }catch(WriterException e){
            e.printStackTrace();
        }



        // The request is made only when both read and write are denied; if either one is already
        // granted, nothing is requested.
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);

        }

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setImageBitmap wraps bitmaps in a BitmapDrawable, and this cast depends on that.
                qrDrawable = (BitmapDrawable) qrImage.getDrawable();

                qrBitmap = qrDrawable.getBitmap();

                // The file name is fixed, so each share overwrites the previous image.
                String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/bitmap1.png";
                File imageFile = new File(imagePath);
                FileOutputStream fos;
                try {

                    fos = new FileOutputStream(imageFile);

                    // PNG is lossless, so Android ignores the quality value 80 for this format.
                    qrBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                    fos.flush();
                    fos.close();

                } catch (Exception e) {
                    // A failed write is logged and reported, and sharing does not go on.
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Không thể lưu ảnh QR Code", Toast.LENGTH_LONG).show();
                    return;
                }

                String path = imageFile.getPath();
                // The authority is the package name plus .provider. It must match a FileProvider
                // declared for the app whose paths cover this file, or getUriForFile throws.
                Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", imageFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.putExtra(Intent.EXTRA_TEXT, "Hãy chuyển tiền cho tôi theo mã QR Code này nhé. ");
                intent.setType("image/png");
                // Lets the chosen app read the content URI; addFlags keeps the NEW_TASK flag that
                // was set above.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        btnAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog.Builder dialogBuilderStep5 = new MaterialDialog.Builder(getActivity());

                dialogBuilderStep5.title("NHẬP SỐ TIỀN");
                dialogBuilderStep5.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                dialogBuilderStep5.titleGravity(GravityEnum.CENTER);
                dialogBuilderStep5.customView(R.layout.dialog_input_money, true);
                dialogBuilderStep5.positiveText("CẬP NHẬT");
                dialogBuilderStep5.cancelable(false);
                dialogBuilderStep5.negativeText("ĐÓNG");
                dialogBuilderStep5.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText edt_money = (EditText)dialog.findViewById(R.id.edt_money);
                        String amount = edt_money.getText().toString().trim();
                        // Accepts an optional minus sign, digits and an optional dot fraction.
                        // 150000, 1.5 and -20 pass; 1,000, .5 and empty input fail and leave the
                        // code unchanged.
                        if (!amount.matches("-?\\d+(\\.\\d+)?")) {
                            Toast.makeText(getContext(), "Số tiền không hợp lệ", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The account is read again at click time, so the code reflects its
                        // current email, city and getNationality.
                        User user = ApplicationController.getInstance().getAccount();
                        // The amount is inserted as a checked number, without quotes. "mobile" comes from
                        // getNationality.
                        String data = "{ \"name\":\""+user.getEmail()+"\" ,\"tk\":\""+user.getCity()+"\",\"amount\":"+amount+",\"mobile\":\""+user.getNationality()+"\"}";
                        MultiFormatWriter writer = new MultiFormatWriter();
                        try{
                            BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE,400,400);
                            BarcodeEncoder encoder = new BarcodeEncoder();
                            Bitmap bitmap = encoder.createBitmap(matrix);
                            qrImage.setImageBitmap(bitmap);
                        }catch(WriterException e){
                            e.printStackTrace();
                        }

                    }
                });

                final MaterialDialog dialog = dialogBuilderStep5.build();
                // Hides the keyboard however the dialog closes, passing the clicked amount
                // button's view.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppUtils.hideKeyboard(getContext(), v);
                    }
                });

                dialog.show();
            }
        });

            return rootView;
    }

    /**
     * Required by ZXingScannerView.ResultHandler; this fragment does nothing with scan results.
     */
    @Override
    public void handleResult(Result result) {

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is reported, which is READ_EXTERNAL_STORAGE given the order
        // requested above.
        if (grantResults.length >0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "Quyền ghi Qrcode đã được chấp nhận", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getContext(), "Quyền ghi Qrcode đã từ chối", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Factory that stores the section number in the arguments bundle under section_number.
     */
    public static QrCodeFragment newInstance(int sectionNumber) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
