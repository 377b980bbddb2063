/*
 * Drives the identity-photo step of the app: the user shoots an ID-card front image and a
 * hand-held ID image, each image is compressed and uploaded, and the form is then submitted along
 * with timing data and, optionally, a location update. Clicks come into onClick, which checks
 * login and camera permission and then opens one of two ImagePicker instances; the saved image
 * moves through network check, compression and NewIdentityPresenter.uploadImage. Upload state is
 * shared through the "idcardOneIcon" and "idcardFaceIcon" preference flags, which gate submit and
 * the exit dialog. The presenter must be attached in initView before loadData fetches the notice
 * list, and is detached in onDestroy after the state reset.
 */
package com.evrara.danatercepattwo_c.view.authentica

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrara.danatercepattwo_c.R
import com.evrara.danatercepattwo_c.adapters.NoticeAdapter
import com.evrara.danatercepattwo_c.contract.NewIdentityContract
import com.evrara.danatercepattwo_c.base.BaseActivity
import com.evrara.danatercepattwo_c.custom.dialog.DialogView
import com.evrara.danatercepattwo_c.callback.ImageUploadCallback
import com.evrara.danatercepattwo_c.callback.ResponseCallback
import com.evrara.danatercepattwo_c.netseavice.auth.NewIdentityPresenter
import com.evrara.danatercepattwo_c.presenter.LocationPresenter
import com.evrara.danatercepattwo_c.model.RequestDto
import com.evrara.danatercepattwo_c.model.identity.NewIdentityBean
import com.evrara.danatercepattwo_c.model.identity.NoticeBean
import com.evrara.danatercepattwo_c.model.location.LocationBean
import com.evrara.danatercepattwo_c.model.login.CustomerBean
import com.evrara.danatercepattwo_c.utils.LoginUtils
import com.evrara.danatercepattwo_c.utils.FileUtils
import com.evrara.danatercepattwo_c.utils.ImageCompressor
import com.evrara.danatercepattwo_c.utils.NetworkUtils
import com.evrara.danatercepattwo_c.utils.ImagePicker
import com.evrara.danatercepattwo_c.utils.PermissionUtil
import com.evrara.danatercepattwo_c.utils.PreferenceUtils
import com.evrara.danatercepattwo_c.utils.TimeUtils
import com.evrara.danatercepattwo_c.utils.ToastUtils
import com.evrara.danatercepattwo_c.utils.location.LocationHelper
import com.evrara.danatercepattwo_c.utils.session.SessionManager

import java.io.File

import okhttp3.Call
import okhttp3.Response

import top.zibin.luban.OnCompressListener

/**
 * Acts as the NewIdentityView for NewIdentityPresenter, so presenter results come back through
 * onError, submitSuccess, the loading hooks and setShootingNoticeData.
 */
class NewIdentityActivity : BaseActivity(), View.OnClickListener, NewIdentityContract.NewIdentityView {
    /**
     * startTime is set in onCreate and endTime each time sendUploadIdCardPageData runs; together
     * they measure how long the page has been open.
     */
    private var endTime: String = ""
    private var startTime: String = ""
    /**
     * Start times are taken when camera permission is granted and end times when the picker saves
     * an image; each pair yields one shooting duration.
     */
    private var idcardOneStartTime: String = ""
    private var idcardOneEndTime: String = ""
    private var idcardFaceStartTime: String = ""
    private var idcardFaceEndTime: String = ""
    /**
     * These hold the longest shooting duration seen so far for each image, not the latest one, and
     * are reported by sendUploadIdCardPageData.
     */
    var idcardfront_duration: Long = 0
    var handidcard_duration: Long = 0
    /**
     * Records which picker was opened last (6 front, 7 hand-held) so onActivityResult can pass the
     * result to the matching picker.
     */
    private var requestType = 0
    /**
     * The paths and file names stay null until initData finds a logged-in customer; they are built
     * from pictureDir plus a per-customer file name.
     */
    private var idcardOneIconPath: String? = null
    private var idcardFaceIconPath: String? = null
    private var pictureDir: String? = null
    private var idcardOneFileName: String? = null
    private var idcardFaceFileName: String? = null
    /**
     * Created in initData; its cancel and leave buttons are wired in setListener, so initData has
     * to run before setListener for those clicks to register.
     */
    private var exitDialog: DialogView? = null
    private val cameraRequestCode = 10
    private val locationRequestCode = 11
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
    /**
     * Two pickers are built at construction, one for each image slot, so each keeps its own target
     * path and save listener.
     */
    private val idcardOneImagePicker = ImagePicker(this)
    private val idcardFaceImagePicker = ImagePicker(this)
    /**
     * The request code that onActivityResult compares against before it dispatches on requestType.
     */
    val CUT_PHOTO_ACTION = ImagePicker.REQUEST_CODE
    private val newIdentityPresenter: NewIdentityPresenter by lazy { NewIdentityPresenter() }
    private val locationPresenter: LocationPresenter by lazy { LocationPresenter(this) }
    /**
     * Flattened notice steps; the adapter is built on this same list, and setShootingNoticeData
     * appends to it.
     */
    private var noticeList: ArrayList<NoticeBean> = ArrayList()
    private val noticeAdapter: NoticeAdapter by lazy {
        NoticeAdapter(this@NewIdentityActivity, noticeList, R.layout.newidentity_item_view)
    }

    override fun getLayout(): Int {
        return R.layout.activity_new_identity


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page timer starts here, before initView or initData run.
        startTime = TimeUtils.getCurrentTime()
    }

    override fun initView() {
        // Attaching here is what lets fetchData, uploadImage and submitForm report back into this
        // view.
        newIdentityPresenter.attachView(this)
    }

    override fun initData() {
        exitDialog = DialogView()
        exitDialog?.creatDialog(this@NewIdentityActivity, R.layout.dialog_exit, true)
        val customerBean: CustomerBean? = SessionManager.getCustomer()
        if (customerBean != null) {
            // With customer id 42 the front image path becomes "<photo
            // dir>/idcard_one_icon_f_42.jpg" and the hand-held one "<photo
            // dir>/idcard_face_icon_f_42.jpg", so a second shot of a slot overwrites the same
            // file.
            pictureDir = FileUtils.getDir(this@NewIdentityActivity, "photo").toString() + File.separator
            idcardOneFileName = "idcard_one_icon_f_" + customerBean.id + ".jpg"
            idcardFaceFileName = "idcard_face_icon_f_" + customerBean.id + ".jpg"
            idcardOneIconPath = pictureDir + idcardOneFileName
            idcardFaceIconPath = pictureDir + idcardFaceFileName
        } else {
            // Without a customer the paths stay null, and the user is sent to login and the
            // session is cleared.
            LoginUtils.gotoLogin(this@NewIdentityActivity)
            SessionManager.clear()
        }
        val bundle: Bundle? = intent.getBundleExtra("bundle")
        // A "mStatus" of 8 in the "bundle" extra clears both slots on entry, deleting any cached
        // images and clearing both upload flags.
        if (bundle != null && bundle.getInt("mStatus", 0) == 8) {
            resetIdCardState()
        }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.add_image_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.add_positive_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.delete_idcard_iv).setOnClickListener(this)
        findViewById<ImageView>(R.id.delete_portrait_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.submit_tv).setOnClickListener(this)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener(this)
        // The safe calls skip wiring the dialog buttons if the dialog or its views are missing.
        exitDialog?.getView(R.id.cancel_tv)?.setOnClickListener(this)
        exitDialog?.getView(R.id.leave_tv)?.setOnClickListener(this)
    }

    override fun loadData() {
        // Asks the presenter for the shooting notices, which come back through
        // setShootingNoticeData.
        newIdentityPresenter.fetchData()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back_iv -> {
                // A flag is true only after its upload succeeded, so the confirm dialog appears
                // only when at least one image is already on the server.
                val willSave1 = PreferenceUtils.get(this@NewIdentityActivity, "idcardOneIcon", false) as Boolean
                val willSave2 = PreferenceUtils.get(this@NewIdentityActivity, "idcardFaceIcon", false) as Boolean
                if (willSave1 || willSave2) {
                    exitDialog?.show()
                } else {
                    // With nothing uploaded, the page timing is still reported before the page
                    // closes.
                    sendUploadIdCardPageData()
                    finish()
                }
            }
            R.id.cancel_tv -> {
                exitDialog?.dismiss()
            }
            R.id.leave_tv -> {
                // Leaving through the dialog drops both uploads locally (files deleted, flags
                // false) before reporting timing and closing.
                resetIdCardState()
                sendUploadIdCardPageData()
                finish()
            }
            R.id.submit_tv -> {
                val idcardOneStatus = PreferenceUtils.get(this@NewIdentityActivity, "idcardOneIcon", false) as Boolean
                val idcardFaceStatus = PreferenceUtils.get(this@NewIdentityActivity, "idcardFaceIcon", false) as Boolean
                // The front image is checked first, so when both are missing only the front-image
                // message is shown.
                if (!idcardOneStatus) {
                    ToastUtils.show(resources.getString(R.string.idcard_positive_text))
                } else if (!idcardFaceStatus) {
                    ToastUtils.show(resources.getString(R.string.idcard_portrait_positive_text))
                } else {
                    // submitForm and the timing report both start before the location step; the
                    // location branch runs only when "location_status" is true, and a missing key
                    // counts as true.
                    newIdentityPresenter.submitForm()
                    sendUploadIdCardPageData()
                    val locationStatus = PreferenceUtils.get(this@NewIdentityActivity, "location_status", true) as Boolean
                    if (locationStatus) {
                        // If location permissions are lacking, the system request goes out with
                        // locationRequestCode and the flow picks up again in
                        // onRequestPermissionsResult; otherwise the location request starts right
                        // away.
                        if (lacksPermissions(*locationPermissions)) {
                            ActivityCompat.requestPermissions(this, locationPermissions, locationRequestCode)
                        } else {
                            requestLocation()
                        }
                    }
                }
            }
            R.id.add_image_iv -> {
                // Camera permission is asked for only when logged in; on grant the shooting start
                // time is stamped before the picker opens, a rationale result does nothing, and a
                // denial shows the camera-permission message.
                if (SessionManager.isLogin()) {
                    PermissionUtil.withActivity(this)
                    .requestEach(Manifest.permission.CAMERA)
                    .request(object: PermissionUtil.PermissionListener {
                        override fun permission(permission: Int) {
                         when(permission){
                           PermissionUtil.getGrantedCode() ->{
                                idcardOneStartTime = TimeUtils.getCurrentTime()
                                uploadIdCardOneImage()
                                }
                            PermissionUtil.getRationaleCode() -> {
                            }
                            PermissionUtil.getDeniedCode() -> {
                                showPermission(resources.getString(R.string.permission_camera))
                            }
                           }
                        }
                    })
                } else {
                    LoginUtils.gotoLogin(this@NewIdentityActivity)
                }
            }
            R.id.add_positive_iv -> {
                // Mirrors the front-image branch for the hand-held slot, stamping
                // idcardFaceStartTime and opening the face picker.
                if (SessionManager.isLogin()) {
                    PermissionUtil.withActivity(this)
                        .requestEach(Manifest.permission.CAMERA)
                        .request(object: PermissionUtil.PermissionListener {
                            override fun permission(permission: Int) {
                                when(permission){
                                    PermissionUtil.getGrantedCode() ->{
                                        idcardFaceStartTime = TimeUtils.getCurrentTime()
                                        uploadIdCardFaceImage()
                                        }
                                    PermissionUtil.getRationaleCode() -> {
                                        }
                                    PermissionUtil.getDeniedCode() -> {
                                        showPermission(resources.getString(R.string.permission_camera))
                                    }
                                }
                            }
                        })


                } else {
                    LoginUtils.gotoLogin(this@NewIdentityActivity)
                }
            }
            R.id.delete_idcard_iv -> {
                // Deleting returns the slot to its empty placeholder, hides the preview and
                // progress views, removes the cached file and clears the flag, so submit is
                // blocked until a new upload succeeds.
                findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.GONE
                FileUtils.deleteFile(idcardOneIconPath)
                PreferenceUtils.put(this@NewIdentityActivity, "idcardOneIcon", false)
            }
            R.id.delete_portrait_iv -> {
                // Same reset as the front slot, applied to the hand-held views, file and flag.
                findViewById<RelativeLayout>(R.id.one_positive_rl).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.idcardface_progress_rl).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.three_portrait_rl).visibility = View.GONE
                FileUtils.deleteFile(idcardFaceIconPath)
                PreferenceUtils.put(this@NewIdentityActivity, "idcardFaceIcon", false)
            }
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Location is requested only when the result matches locationRequestCode and the
        // permissions are no longer lacking; a denial here does nothing further.
        if (requestCode == locationRequestCode && !lacksPermissions(*locationPermissions)) {
            requestLocation()
        }
    }

    /**
     * Initialised at construction like the other properties, so it is ready before any click
     * reaches the submit branch even though it is declared below onClick.
     */
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION//定位权限
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's own request code is handled; requestType 6 goes to the front picker
        // and 7 to the hand-held picker, and any other value is ignored.
        if (requestCode == CUT_PHOTO_ACTION) {
            when (requestType) {
                6 -> idcardOneImagePicker.onActivityResult(requestCode, resultCode, data)
                7 -> idcardFaceImagePicker.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onError(code: Int, msg: String?) {
        // A 504 from the presenter resets only the front-image slot and clears its flag; every
        // error, 504 or not, shows msg as a toast.
        if (code == 504) {
            findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.GONE
            FileUtils.deleteFile(idcardOneIconPath)
            PreferenceUtils.put(this@NewIdentityActivity, "idcardOneIcon", false)
        }
        ToastUtils.show(msg)
    }

    override fun submitSuccess() {
        // The save message is shown and the page closes, which then triggers onDestroy and its
        // reset.
        ToastUtils.show(resources.getString(R.string.save_success))
        finish()
    }

    override fun showLoading() {
        showLoding()
    }

    override fun dismissLoading() {
        dismissLoding()
    }

    /**
     * Each notice with a title and N steps becomes N list rows with the title only on the first;
     * for example a title "T" with steps a, b, c gives rows (T, a), (b), (c). A null bean leaves
     * the list and RecyclerView untouched, and each call appends to noticeList without clearing
     * it.
     */
    override fun setShootingNoticeData(newIdentityBean: NewIdentityBean?) {
        if (newIdentityBean != null) {
            for (noticeBean in newIdentityBean.notice_list) {
                for (i in noticeBean.notice_step.indices) {
                    val bean = NoticeBean()
                    bean.notice_step = noticeBean.notice_step[i]
                    if (i == 0) {
                        bean.notice_title = noticeBean.notice_title
                    }
                    noticeList.add(bean)
                }
            }
            findViewById<RecyclerView>(R.id.notice_list_rv).layoutManager = LinearLayoutManager(this@NewIdentityActivity)
            findViewById<RecyclerView>(R.id.notice_list_rv).adapter = noticeAdapter
            // The adapter gets the same list object it was built with.
            noticeAdapter.setData(noticeList)
        }
    }

    /**
     * The picker is opened for slot 6 with the front path, and its save listener drives the rest:
     * network check, duration update, compression, upload, then the preview or a reset.
     */
    private fun uploadIdCardOneImage() {
        requestType = 6
        idcardOneImagePicker.open(6, idcardOneIconPath)
        idcardOneImagePicker.prepare()
        idcardOneImagePicker.setImageSaveListener(object : ImagePicker.ImageSaveListener {
            override fun onImageSave(path: String?) {
                // Network is checked before anything else; without it the slot is reset, the
                // cached file deleted and the flag cleared, whatever path was returned.
                if (NetworkUtils.isNetworkAvailable(this@NewIdentityActivity)) {
                    // A null or empty path with network available changes nothing: the slot stays
                    // as it was and no upload starts.
                    if (path != null && path.isNotEmpty()) {
                        idcardOneEndTime = TimeUtils.getCurrentTime()
                        // Only the longest duration is kept; if earlier shots gave 40 and this one
                        // 25, idcardfront_duration stays 40.
                        if (idcardOneStartTime.isNotEmpty() && idcardOneEndTime.isNotEmpty()) {
                            val duration = TimeUtils.getDuration(idcardOneStartTime, idcardOneEndTime)
                            if (duration > idcardfront_duration) {
                                idcardfront_duration = duration
                            }
                        }
                        // The progress view is shown while compression and upload run, and each
                        // callback below replaces it with either the placeholder or the preview.
                        findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.GONE
                        // The compressor writes into the same pictureDir at quality 100, and its
                        // output file is what gets uploaded.
                        ImageCompressor.get().with(this@NewIdentityActivity)
                                .quality(100)
                                .targetDir(pictureDir)
                                .load(path)
                                .setCompressListener(object : OnCompressListener {
                                    override fun onSuccess(file: File) {
                                        // The bitmap is decoded from the compressed file before
                                        // upload so the success callback can show exactly what was
                                        // sent.
                                        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                                        // Type 1 uploads into the front slot (the hand-held flow
                                        // passes 2); on failure the slot resets, the file is
                                        // deleted, the server message is shown and the flag is
                                        // cleared.
                                        newIdentityPresenter.uploadImage(1, file, object : ImageUploadCallback {
                                            override fun onError(code: Int, msg: String) {
                                                findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.VISIBLE
                                                findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.GONE
                                                findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.GONE
                                                FileUtils.deleteFile(idcardOneIconPath)
                                                ToastUtils.show(msg)
                                                PreferenceUtils.put(this@NewIdentityActivity, "idcardOneIcon", false)
                                            }

                                            override fun onSuccess(data: String, call: Call, response: Response) {
                                                findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.GONE
                                                findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.GONE
                                                findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.VISIBLE
                                                findViewById<ImageView>(R.id.idcard_image_sriv).setImageBitmap(bitmap)
                                                // Setting this flag is what lets submit pass and
                                                // makes back show the exit dialog.
                                                PreferenceUtils.put(this@NewIdentityActivity, "idcardOneIcon", true)
                                                // The toast is skipped if the activity is already
                                                // finishing when the upload returns.
                                                if (!isFinishing) {
                                                    toastShort(resources.getString(R.string.save_success))
                                                }
                                            }

                                            override fun onProgress(progress: Long, total: Long, speed: Float, time: Long) {}
                                        })
                                    }

                                    // A compression failure resets the slot like a failed upload,
                                    // but shows no message.
                                    override fun onError(e: Throwable) {
                                        findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.VISIBLE
                                        findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.GONE
                                        FileUtils.deleteFile(idcardOneIconPath)
                                        PreferenceUtils.put(this@NewIdentityActivity, "idcardOneIcon", false)
                                    }

                                    override fun onStart() {}
                                }).launch()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.GONE
                    FileUtils.deleteFile(idcardOneIconPath)
                    ToastUtils.show(resources.getString(R.string.net_error))
                    PreferenceUtils.put(this@NewIdentityActivity, "idcardOneIcon", false)
                }
            }
        })
    }

    /**
     * Same flow as uploadIdCardOneImage for the hand-held slot: requestType 7, the face path,
     * upload type 2, the portrait views and the "idcardFaceIcon" flag.
     */
    private fun uploadIdCardFaceImage() {
        requestType = 7
        idcardFaceImagePicker.open(7, idcardFaceIconPath)
        idcardFaceImagePicker.prepare()
        idcardFaceImagePicker.setImageSaveListener(object : ImagePicker.ImageSaveListener {
            override fun onImageSave(path: String?) {
                if (NetworkUtils.isNetworkAvailable(this@NewIdentityActivity)) {
                    if (path != null && path.isNotEmpty()) {
                        idcardFaceEndTime = TimeUtils.getCurrentTime()
                        if (idcardFaceStartTime.isNotEmpty() && idcardFaceEndTime.isNotEmpty()) {
                            val duration = TimeUtils.getDuration(idcardFaceStartTime, idcardFaceEndTime)
                            // Keeps the longest hand-held shooting duration, reported as
                            // handidcard_duration.
                            if (duration > handidcard_duration) {
                                handidcard_duration = duration
                            }
                        }
                        findViewById<RelativeLayout>(R.id.one_positive_rl).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.idcardface_progress_rl).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.three_portrait_rl).visibility = View.GONE

                        ImageCompressor.get().with(this@NewIdentityActivity)
                                .quality(100)
                                .targetDir(pictureDir)
                                .load(path)
                                .setCompressListener(object : OnCompressListener {
                                    override fun onSuccess(file: File) {
                                        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                                        // Type 2 marks this upload as the hand-held image; success
                                        // shows the preview in portrait_image_sriv and sets
                                        // "idcardFaceIcon".
                                        newIdentityPresenter.uploadImage(2, file, object : ImageUploadCallback {
                                            override fun onError(code: Int, msg: String) {
                                                findViewById<RelativeLayout>(R.id.one_positive_rl).visibility = View.VISIBLE
                                                findViewById<RelativeLayout>(R.id.idcardface_progress_rl).visibility = View.GONE
                                                findViewById<RelativeLayout>(R.id.three_portrait_rl).visibility = View.GONE
                                                FileUtils.deleteFile(idcardFaceIconPath)
                                                ToastUtils.show(msg)
                                                PreferenceUtils.put(this@NewIdentityActivity, "idcardFaceIcon", false)
                                            }

                                            override fun onSuccess(data: String, call: Call, response: Response) {
                                                findViewById<RelativeLayout>(R.id.one_positive_rl).visibility = View.GONE
                                                findViewById<RelativeLayout>(R.id.idcardface_progress_rl).visibility = View.GONE
                                                findViewById<RelativeLayout>(R.id.three_portrait_rl).visibility = View.VISIBLE
                                                findViewById<ImageView>(R.id.portrait_image_sriv).setImageBitmap(bitmap)
                                                PreferenceUtils.put(this@NewIdentityActivity, "idcardFaceIcon", true)
                                                if (!isFinishing) {
                                                    toastShort(resources.getString(R.string.save_success))
                                                }
                                            }

                                            override fun onProgress(progress: Long, total: Long, speed: Float, time: Long) {}
                                        })
                                    }

                                    // A compression failure clears the hand-held slot and its flag
                                    // without a message.
                                    override fun onError(e: Throwable) {
                                        findViewById<RelativeLayout>(R.id.one_positive_rl).visibility = View.VISIBLE
                                        findViewById<RelativeLayout>(R.id.idcardface_progress_rl).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.three_portrait_rl).visibility = View.GONE
                                        FileUtils.deleteFile(idcardFaceIconPath)
                                        PreferenceUtils.put(this@NewIdentityActivity, "idcardFaceIcon", false)
                                    }

                                    override fun onStart() {}
                                }).launch()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.one_positive_rl).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.idcardface_progress_rl).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.three_portrait_rl).visibility = View.GONE
                    FileUtils.deleteFile(idcardFaceIconPath)
                    ToastUtils.show(resources.getString(R.string.net_error))
                    PreferenceUtils.put(this@NewIdentityActivity, "idcardFaceIcon", false)
                }
            }
        })
    }
    /**
     * A second check goes through PermissionUtil for coarse location only; on grant the
     * LocationHelper is prepared and started, and each location it reports, possibly null, goes to
     * locationPresenter.updateLocation with the fixed argument 3.
     */
    private fun requestLocation(){
        PermissionUtil.withActivity(this)
                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(object: PermissionUtil.PermissionListener {
                    override fun permission(permission: Int) {
                        when(permission){
                            PermissionUtil.getGrantedCode() ->{
                                LocationHelper.getInstance().prepare().setLocationListener(
                                        LocationHelper.LocationListener { locationBean: LocationBean? -> locationPresenter.updateLocation(locationBean, 3) }).start()
                            }
                            PermissionUtil.getRationaleCode() -> {
                            }
                            PermissionUtil.getDeniedCode() -> {
                                showPermission(resources.getString(R.string.permission_location))
                            }
                        }
                    }
                })
    }
    /**
     * Clears both slots at once: placeholders shown, preview and progress hidden, both cached
     * files deleted, and both flags set to false, so a later visit starts empty.
     */
    private fun resetIdCardState() {
        findViewById<RelativeLayout>(R.id.one_idcard_rl).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.three_idcard_rl).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.idcard_progress_rl).visibility = View.GONE
        FileUtils.deleteFile(idcardOneIconPath)

        findViewById<RelativeLayout>(R.id.one_positive_rl).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.idcardface_progress_rl).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.three_portrait_rl).visibility = View.GONE
        FileUtils.deleteFile(idcardFaceIconPath)
        PreferenceUtils.put(this@NewIdentityActivity, "idcardOneIcon", false)
        PreferenceUtils.put(this@NewIdentityActivity, "idcardFaceIcon", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reset runs on every destroy, including after a successful submit, so both flags are
        // false and both cached files are gone once the page is closed; the presenter is detached
        // after that.
        resetIdCardState()
        newIdentityPresenter.detachView()
    }

    /**
     * Reports the page time plus the two longest shooting durations; for example, a page opened at
     * 10:00:00 and left at 10:02:00 sends the getDuration of those two times. Without network
     * nothing is sent and the data is not kept for a retry.
     */
    fun sendUploadIdCardPageData() {
        endTime = TimeUtils.getCurrentTime()
        val duration = TimeUtils.getDuration(startTime, endTime)
        if (NetworkUtils.isNetworkAvailable(this@NewIdentityActivity)) {
            newIdentityPresenter.submitNewIdentity(idcardfront_duration, handidcard_duration, duration, UploadResponseCallback())
        }
    }
    /**
     * Being a plain nested class rather than inner, it holds no reference to the activity, and
     * both callbacks ignore the result of the timing report.
     */
    private class UploadResponseCallback: ResponseCallback {
        override fun onSuccessData(dto: RequestDto<*>) {

        }

        override fun onError(code: Int, msg: String) {

        }
    }
}
