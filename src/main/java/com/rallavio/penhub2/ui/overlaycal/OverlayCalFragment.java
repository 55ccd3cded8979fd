/*
 * Runs a point-by-point calibration of the pen overlay. onCreateView creates the handler, the view
 * and the OverlayCalManager, subscribes CalCoordCallback to pen events, and shows the start
 * dialog; CalStartClickListener then starts the calibrator. Pen callbacks store the raw point, and
 * updateScreenMetrics feeds it to the calibrator on pen-up, advancing calStep. View changes and
 * toasts go through mHandler. When the calibrator reports completion, CalCompletedListener posts
 * CalFinishedTask, which sends viewWidth and viewHeight to the host activity.
 */
package com.rallavio.penhub2.ui.overlaycal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.overlay.CalListener;
import com.rallavio.lib.overlay.CalStep;
import com.rallavio.lib.overlay.OverlayCalManager;
import com.rallavio.lib.overlay.OverlayCalView;
import com.rallavio.lib.ui.dialog.ConfirmDialogs;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ExportStateListener;
import com.rallavio.penhub2.ui.export.ParentFragment;
import com.rallavio.pen.PenEventListener;

/**
 * Runs the overlay calibration. Pen coordinate reports only store a point; each pen-up
 * (onPenUp) hands the last stored point to the CalibrationManager, once the user has
 * confirmed the start dialog.
 */
public class OverlayCalFragment extends ParentFragment  {

    /**
     * Created in onCreateView on the thread running it. Every task this package posts runs on that
     * thread.
     */
    Handler mHandler;

    OnCalibrationListener calListener;

    public OverlayCalView calView = null;
    // View ScreenSize
    public int viewWidth = 0;
    public int viewHeight = 0;
    // Pen Sensor Raw data
    private short calX;
    /**
     * calX and calY hold the last raw pen point. A 0 in either one marks it as unusable, and both
     * are reset to 0 after a point is consumed.
     */
    private short calY;

    private BroadcastReceiver calReceiver = new CalReceiver(this);

    /**
     * Stays false until the start dialog's OK is pressed; CalCoordCallback ignores pen-ups until
     * then.
     */
    boolean calStarted = false;
    /**
     * Set from calibrator.start() and from each updateCalData2 result. updateScreenMetrics checks
     * it for START.
     */
    CalStep calStep = CalStep.NONE;

    OverlayCalManager calibrator;
    public CalListener calCallback = new CalCompletedListener(this);


    @Override
    public void handleUiMessage(Message msg) {

    }


    private PenEventListener coordCallback = new CalCoordCallback(this);

    /**
     * Creates the calibrator and registers calCallback. This must run before the start dialog can
     * be confirmed, because CalStartClickListener calls calibrator.start().
     */
    private void notifySyncWaiter() {
        calibrator = new OverlayCalManager(getActivity());
        calibrator.setListener(calCallback);
        Toast.makeText(getActivity(), "Start calibration", Toast.LENGTH_SHORT).show();
    }

    /*
     * get Sensor Raw value
     */
    public int onClickCalPoint2(short x, short y) {
        AppLog.debug(TAG, "Overlay::onClickCalPoint() - X: " + x + " Y: " + y);
        // Each report overwrites the previous one, so the point fed on pen-up is the last
        // coordinate of the stroke.
        calX = x;
        calY = y;

        return 0;
    }

    public boolean updateScreenMetrics() {
        AppLog.info(TAG, "Overlay::updateCal() - X: " + calX + " Y: " + calY);
        AppLog.info(TAG, "Overlay::updateCal() - Current Cal Step: " + OverlayCalView.stepName(calStep));

        // At the START step the view's current size is recorded and passed to the calibrator
        // before the first point is fed.
        if(calStep == CalStep.START) {
            viewWidth = calView.getWidth();
            viewHeight = calView.getHeight();

            calibrator.setDisplaySize(calView.getWidth(), calView.getHeight());
        }

        // A zero on either axis counts as no point. For example, (1200, 0) is rejected with the
        // retry toast and calStep stays unchanged.
        if ((calX != 0) && (calY != 0)) {

            // The calibrator returns the next step, and the view learns it before the redraw is
            // posted.
            calStep = calibrator.updateCalData2(calX, calY);
            calView.setCalStep(calStep);

            mHandler.post(new InvalidateTask(this));

            // Clearing the point means a later pen-up without a fresh coordinate counts as invalid
            // instead of reusing this point.
            calX = 0;
            calY = 0;
        } else {
            mHandler.post(new InvalidPointTask(this));
        }

        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.debug(TAG, "Overlay::onAttach() ");

        // Both interfaces are required. A missing one is rethrown as a ClassCastException naming
        // the activity, before super.onAttach runs.
        try {
            calListener = (OnCalibrationListener) activity;
            titleListener = (ExportStateListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListener_FromPGFragment");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected static final String TAG = "OverlayCalViewFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AppLog.debug(TAG, "Overlay::onCreateView() ");

        // The handler must exist before notifySyncWaiter and the dialog, because their callbacks
        // post to it.
        mHandler = new Handler();

        View view = inflater.inflate(R.layout.fragment_overlay_cal, container, false);

        calView = (OverlayCalView) view.findViewById(R.id.overlay_cal_view);

        notifySyncWaiter();

        try {
            // A failure to subscribe is only printed, and the screen still opens without any
            // coordinate input.
            setStreamListener(coordCallback, "OverlayCalView");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConfirmDialogs.showAlert(getActivity(), null, "Click 'OK' to start Calibration", new CalStartClickListener(this));

        updateNoteTitle("Overlay Calibration");

        return view;
    }


    @Override
    public void onDestroy() {

        AppLog.debug(TAG, "Overlay::onDestroy() ");

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        AppLog.debug(TAG, "Overlay::onDestroyView() ");

        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(calReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("BR_MSG_ACTION_GO_PAGE_LIST_VIEW");
        filter.addAction("PGSDK_BR_MSG_PEN_CONNECTED");
        filter.addAction("PGSDK_BR_MSG_PEN_CONNECT_FAILED");
        filter.addAction("PGSDK_BR_MSG_PEN_DISCONNECTED");

        getActivity().registerReceiver(calReceiver, filter);
    }
}
