/*
 * Shows a consent screen for the contacts, storage, camera and phone-state permissions, keeps each
 * row's choice box and its ticked ok_* box in step with the real grant state, and stores a consent
 * flag in app preferences before going on to login or closing. On Android 6.0 and later, onCreate
 * and onResume sync the boxes through settingPermission. Below 6.0 every row is labeled mandatory,
 * and the agree button only demands that all four are ticked. On newer versions the agree button
 * requests the ticked, ungranted permissions plus storage under code 5. The AskPermission
 * callbacks then route the outcome back here: grants lead to a summary dialog, denials resync the
 * boxes, and refusals with "don't ask again" offer the settings screen.
 */
package com.melviro.yespp.src.ETCVIEW;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kishan.askpermission.AskPermission;
import com.kishan.askpermission.ErrorCallback;
import com.kishan.askpermission.PermissionCallback;
import com.kishan.askpermission.PermissionInterface;
import com.melviro.yespp.R;
import com.melviro.yespp.common.Function.OnSingleClickListener;
import com.melviro.yespp.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the ok_* boxes and the select-all box. It is also the
 * AskPermission callback and error callback, so every request built with this activity reports
 * back to the overrides below.
 */
public class PERMISSION_MELVIRO extends AppCompatActivity implements View.OnClickListener, PermissionCallback, ErrorCallback
{
    private static final int REQUEST_PERMISSIONS = 20;
    TextView agree_permission_btn;
    /**
     * The permission_* boxes hold the user's choices for permissions not yet granted. Once a
     * permission is granted, its ok_* box replaces the choice box, so a ticked ok_* box means
     * granted.
     */
    CheckBox permission_contact, permission_writestorage, permission_camera, permission_readphone, ok_contact, ok_storage, ok_camera, ok_readphone;
    /**
     * The summary dialog from onPermissionsGranted; onShowSettings dismisses it if it is still
     * showing, so the two dialogs do not stack.
     */
    AlertDialog finalAlert;

    CheckBox all_permission_chk = null;
    /**
     * selectfn is the label for each choice box. allfn is the mode: "N" lets the user pick
     * optional permissions, and "Y" (set below Android 6.0) makes all four mandatory for the agree
     * button.
     */
    String selectfn = " 선택동의";
    String allfn = "N";

    TextView finshappbtn = null;
    AlertDialog.Builder finalbuilder = null;
    AlertDialog.Builder builder2 = null;
    AlertDialog builder2Alert = null;

    List<String> permissionsNeeded = new ArrayList<>();
    /**
     * Reused for every agree-button request and cleared before it is filled, so a second press
     * carries no entries from the first.
     */
    final List<String> permissionsList = new ArrayList<>();
    String[] yespermission = new String[8];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yes_agree);

        permission_contact=(CheckBox)findViewById(R.id.permission_contact);
        permission_writestorage=(CheckBox)findViewById(R.id.permission_writestorage);
        permission_camera=(CheckBox)findViewById(R.id.permission_camera);
        permission_readphone=(CheckBox)findViewById(R.id.permission_readphone);
        ok_contact=(CheckBox)findViewById(R.id.ok_contact);
        ok_storage=(CheckBox)findViewById(R.id.ok_storage);
        ok_camera=(CheckBox)findViewById(R.id.ok_camera);
        ok_readphone=(CheckBox)findViewById(R.id.ok_readphone);
        // Only the ok_* boxes and the select-all box get this activity's onClick; the permission_*
        // boxes toggle by themselves.
        ok_contact.setOnClickListener(this);
        ok_storage.setOnClickListener(this);
        ok_camera.setOnClickListener(this);
        ok_readphone.setOnClickListener(this);

        all_permission_chk = (CheckBox)findViewById(R.id.all_permission_chk);
        all_permission_chk.setOnClickListener(this);

        // From Android 6.0 permissions are granted at run time, so the boxes are synced with the
        // real state. Older versions grant at install, so the screen switches to the all-mandatory
        // mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            settingPermission();
        else
        {
            allfn = "Y";
            selectfn = " 필수동의";
        }

        // Labels are set after the mode is chosen so that they show selectfn. Storage is then
        // relabeled mandatory in both modes, because the agree button requires it either way.
        permission_contact.setText(selectfn);
        permission_writestorage.setText(selectfn);
        permission_camera.setText(selectfn);
        permission_readphone.setText(selectfn);
        permission_writestorage.setText(" 필수동의");

        agree_permission_btn = (TextView)findViewById(R.id.agree_permission_btn);
        finshappbtn = (TextView)findViewById(R.id.finshappbtn);
        // Offers the same uninstall, quit or cancel choice as onBackPressed.
        finshappbtn.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(PERMISSION_MELVIRO.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alert_confirm.setTitle("삭제 및 종료확인");
                alert_confirm.setMessage("프로그램을 삭제 및 종료 하시겠습니까??");

                alert_confirm.setNeutralButton("앱삭제", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // ACTION_DELETE with a package: URI asks the system to uninstall this app;
                        // the user still confirms in the system's own dialog.
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(uninstallIntent);
                    }
                });
                alert_confirm.setNegativeButton("앱종료", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Sends the task to the background, finishes this screen and then kills
                        // the process, so the whole app ends rather than just this activity.
                        moveTaskToBack(true);
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                // The positive button acts as cancel: its null listener only dismisses the dialog.
                alert_confirm.setPositiveButton("취소", null);
                alert_confirm.show();
            }
        });

        agree_permission_btn.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void onSingleClick(View v)
            {
                // In mandatory mode nothing is requested at run time. The button checks that all
                // four boxes are ticked, stores qqook_permission = "Y" and goes to LoginActivity.
                if(allfn.equals("Y"))
                {
                    if (!(permission_contact.isChecked() && permission_writestorage.isChecked() && permission_camera.isChecked() && permission_readphone.isChecked()))
                    {
                        new AlertDialog.Builder(PERMISSION_MELVIRO.this).setTitle("주의").setMessage("필수 권한을 모두 체크하셔야합니다.")
                                .setPositiveButton("다시설정", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { } }).setCancelable(false).create().show();
                    }
                    else
                    {
                        Utils.setAppPreferences(PERMISSION_MELVIRO.this, "YESPP_Data", "qqook_permission", "Y");

                        Intent loginIntent = new Intent(PERMISSION_MELVIRO.this, LoginActivity.class);
                        startActivity(loginIntent);
                        PERMISSION_MELVIRO.this.finish();
                    }
                }
                else
                {
                    // Storage passes if it is either ticked or already granted. For example, if
                    // storage was granted earlier and its choice box is hidden, the press still
                    // goes ahead without ticking anything.
                    if (!permission_writestorage.isChecked() && !ok_storage.isChecked())
                    {
                        new AlertDialog.Builder(PERMISSION_MELVIRO.this).setTitle("주의").setMessage("저장공간 권한은 필수로 동의하셔야 합니다.")
                                .setPositiveButton("다시설정", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { } }).setCancelable(false).create().show();
                    }
                    else
                    {
                        // Only ticked, not yet granted permissions are requested, all in one
                        // request: the platform answers one request at a time.
                        permissionsList.clear();
                        if(permission_contact.isChecked() && ok_contact.isChecked() == false)
                            permissionsList.add(Manifest.permission.READ_CONTACTS);
                        if(permission_camera.isChecked() && ok_camera.isChecked() == false)
                            permissionsList.add(Manifest.permission.CAMERA);
                        if(permission_readphone.isChecked() && ok_readphone.isChecked() == false)
                            permissionsList.add(Manifest.permission.READ_PHONE_STATE);

                        // Storage is appended without any check, so the array is never empty and
                        // always carries storage.
                        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Request code 5 ties this request to the storage-specific branches in
                        // onShowSettings, onPermissionsGranted and onPermissionsDenied.
                        new AskPermission.Builder(PERMISSION_MELVIRO.this).setPermissions(permissionsList.toArray(new String[0])).setCallback(PERMISSION_MELVIRO.this).setErrorCallback(PERMISSION_MELVIRO.this).request(5);
                    }
                }
            }
        });
    }

    /**
     * Syncs the boxes with the real grant state. Each granted permission hides its choice box and
     * shows its ticked ok_* box. When all four are granted the screen closes, once. Runs from
     * onCreate, onResume and onPermissionsDenied, so it must stay repeatable.
     */
    private void settingPermission()
    {
        int read_contacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int write_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int read_phone= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        // Any result other than PERMISSION_DENIED is treated as granted.
        if(read_contacts == PackageManager.PERMISSION_DENIED) permission_contact.setChecked(false);
        else { permission_contact.setVisibility(View.GONE); ok_contact.setVisibility(View.VISIBLE); ok_contact.setChecked(true); }
        if(write_storage == PackageManager.PERMISSION_DENIED) { permission_writestorage.setChecked(false); }
        else { permission_writestorage.setVisibility(View.GONE); ok_storage.setVisibility(View.VISIBLE); ok_storage.setChecked(true); }
        if(camera_permission == PackageManager.PERMISSION_DENIED) permission_camera.setChecked(false);
        else { permission_camera.setVisibility(View.GONE); ok_camera.setVisibility(View.VISIBLE); ok_camera.setChecked(true); }
        if(read_phone == PackageManager.PERMISSION_DENIED) permission_readphone.setChecked(false);
        else { permission_readphone.setVisibility(View.GONE); ok_readphone.setVisibility(View.VISIBLE); ok_readphone.setChecked(true); }

        // The isFinishing() check stops a second LoginActivity start or finish when this method
        // runs again while the screen is already closing, for example from onResume after onCreate
        // has finished it.
        if(ok_contact.isChecked() && ok_storage.isChecked() && ok_camera.isChecked() && ok_readphone.isChecked() && !isFinishing())
        {
            // The "req" extra tells where the screen was opened from: "intro" continues to
            // LoginActivity, and any other value just closes back to the caller.
            if(getIntent().getStringExtra("req").equals("intro"))
            {
                Intent goIntent = new Intent(PERMISSION_MELVIRO.this, LoginActivity.class);
                startActivity(goIntent);
                finish();
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public void onShowRationalDialog(final PermissionInterface permissionInterface, int requestCode)
    {
        // Calls onDialogShown at once, without showing any rationale of its own.
        permissionInterface.onDialogShown();
    }

    /**
     * The message tells the user they refused with "don't ask again"; confirming opens settings
     * through the library. Request codes name the permission; the agree button's one request is
     * code 5, named for the storage it always holds unless storage was granted; any other code
     * leaves the name empty.
     */
    @Override
    public void onShowSettings(final PermissionInterface permissionInterface, int requestCode)
    {
        // Closes the summary dialog first, so the settings prompt is not left behind it.
        if(finalAlert != null) if(finalAlert.isShowing()) finalAlert.dismiss();

        String permission_name = "";
        switch (requestCode)
        {
            case 1: permission_name = "연락처"; break;
            case 3: permission_name = "카메라 촬영"; break;
            case 4: permission_name = "단말기 상태정보"; break;
            case 5: permission_name = ok_storage.isChecked() ? "" : "저장공간"; break;
        }

        builder2 = new AlertDialog.Builder(PERMISSION_MELVIRO.this);
        builder2.setMessage(permission_name+"권한 허용 질문을 거절(다시보지않음)하셨습니다.\n " +
                "다시 이 권한을 다시 설정하고 싶으시면 확인을 누르시고 설정화면에서 권한 허용해주세요. ");
        builder2.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any exception from onSettingsShown is printed instead of escaping the dialog's
                // click handler.
                try {
                    permissionInterface.onSettingsShown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder2.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder2Alert = builder2.create();
        builder2Alert.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode)
    {
        System.out.println("requestCode="+requestCode);
        // Only the request holding storage, code 5, leads to the summary dialog.
        if(requestCode == 5)
        {
            // When all four boxes are ticked, no summary dialog appears here. Leaving the screen
            // then depends on settingPermission finding all four granted.
            if(permission_contact.isChecked() && permission_writestorage.isChecked() && permission_camera.isChecked() && permission_readphone.isChecked()) { }
            else
            {
                // Warns that refused permissions may limit the app. "예" records consent and
                // leaves; "다시설정" only closes the dialog so the user can change the choices.
                finalbuilder = new AlertDialog.Builder(this);
                finalbuilder.setMessage("해당 권한들은 앱 서비스이용시 필요한 서비스입니다.\n 권한 거부시 앱을 이용하시는데 제한이 되실수 있습니다.");
                finalbuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same preference file, key and value as the mandatory-mode path,
                        // so both routes record consent the same way.
                        Utils.setAppPreferences(PERMISSION_MELVIRO.this, "YESPP_Data", "qqook_permission", "Y");

                        if(getIntent().getStringExtra("req").equals("intro"))
                        {
                            Intent goIntent = new Intent(PERMISSION_MELVIRO.this, LoginActivity.class);
                            startActivity(goIntent);
                            finish();
                        }
                        else
                        {
                            finish();
                        }
                    }
                });
                finalbuilder.setNegativeButton("다시설정", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                finalAlert = finalbuilder.create();
                finalAlert.show();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode)
    {
        // Any denial clears select-all, because at least one permission is now not granted.
        all_permission_chk.setChecked(false);
        // Resyncing shows which of the requested permissions did get through; granted rows switch
        // to their ticked ok_* box.
        settingPermission();
        // Storage granted with others refused in the same request goes on as a storage grant.
        if(requestCode == 5 && ok_storage.isChecked()) onPermissionsGranted(requestCode);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ok_contact:
            case R.id.ok_storage:
            case R.id.ok_camera:
            case R.id.ok_readphone:
                CheckBox ch = (CheckBox)findViewById(view.getId());
                // Re-ticks the box, undoing the toggle from the click. A granted permission's ok
                // box stays ticked, and the dialog explains that it can only be revoked in system
                // settings.
                ch.setChecked(true);

                if(ch.isChecked())
                {
                    // 설정값으로 가서 수동으로 동의처리를 유도하도록 한다.
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(view.getContext());
                    alert_confirm.setTitle("알림");
                    alert_confirm.setMessage("고객님 기기에 이미 이권한이 허용되어있습니다. 설정>일반>앱>"+getString(R.string.app_name)+">권한 메뉴에서 설정이 가능합니다.");
                    alert_confirm.setPositiveButton("설정", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Opens this app's details page in system settings; onResume resyncs
                            // the boxes when the user comes back.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 0);
                        }
                    });
                    alert_confirm.setNegativeButton("취소", null);
                    alert_confirm.setCancelable(false);
                    alert_confirm.create().show();
                }
                break;
            case R.id.all_permission_chk:
                // Select-all copies its new state to all four choice boxes. Hidden boxes of
                // granted permissions change too, but in the optional mode their ticked ok_* box
                // keeps them out of the request.
                if(all_permission_chk.isChecked())
                {
                    permission_contact.setChecked(true);
                    permission_writestorage.setChecked(true);
                    permission_camera.setChecked(true);
                    permission_readphone.setChecked(true);
                }
                else
                {
                    permission_contact.setChecked(false);
                    permission_writestorage.setChecked(false);
                    permission_camera.setChecked(false);
                    permission_readphone.setChecked(false);
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, for example back from system settings, so grants
        // made there are picked up and may close the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            settingPermission();
        }
        else
        {
            // Below 6.0 the mode is reapplied here, but the labels are set only in onCreate.
            allfn = "Y";
            selectfn = " 필수동의";
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave the screen; it offers the same uninstall, quit or cancel dialog as
        // the finish button.
        final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(PERMISSION_MELVIRO.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert_confirm.setTitle("삭제 및 종료확인");
        alert_confirm.setMessage("프로그램을 삭제 및 종료 하시겠습니까??");

        alert_confirm.setNeutralButton("앱삭제", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(uninstallIntent);
            }
        });
        alert_confirm.setNegativeButton("앱종료", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        alert_confirm.setPositiveButton("취소", null);
        alert_confirm.show();
    }
}
