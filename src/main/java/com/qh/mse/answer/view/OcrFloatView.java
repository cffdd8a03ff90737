/*
 * A small floating view with two states. Idle shows the logo, the identify text and the cancel
 * icon; loading shows a spinner and a progress button that fills over time. ProgressHandler drives
 * the fill by reposting one message to itself and holds the button and layout through weak
 * references. showLoading starts a fresh fill with the cancel layout unclickable, and the handler
 * makes the layout clickable again once the fill passes 100. showIdle and cancelProgress stop the
 * fill and zero it. Construction reports an event and sets AppGlobal.initialized.
 */
package com.qh.mse.answer.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cysalio.AppGlobal;
import cysalio.CircleDotsDrawable;
import cysalio.DisplayUtils;

import com.qh.mse.answer.R;
import com.qh.mse.answer.activity.DialogActivity;
import com.qh.mse.answer.coffer.loading.LoadingIndicatorView;
import com.qh.mse.answer.coffer.progressbutton.AnimProgressButton;
import com.qihoo.browser.Common;

import java.lang.ref.WeakReference;

/**
 * 小浮窗口
 */
public class OcrFloatView extends OcrBaseView {

	private LoadingIndicatorView loadingView;
	private AnimProgressButton cancelButton;
	private ImageView cancelIcon;
	private RelativeLayout rootLayout;
	private RelativeLayout cancelLayout;
	private TextView identifyText;
	private ImageView logoView;
	private ProgressHandler progressHandler;

	/**
	 * 进度条百分比计算的handler
	 */
	static final class ProgressHandler extends Handler {
		public static int MSG_UPDATE = 1;
		public static int DELAY_MS = 100;
		private WeakReference<AnimProgressButton> buttonRef;
		private WeakReference<RelativeLayout> layoutRef;
		/**
		 * Package-private so the outer view can zero it directly when stopping or restarting.
		 */
		float progress;

		public ProgressHandler(WeakReference<AnimProgressButton> buttonRef, WeakReference<RelativeLayout> layoutRef) {
			super();
			this.buttonRef = buttonRef;
			this.layoutRef = layoutRef;
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If either referent has been collected, the message is dropped and the chain ends
			// without touching the layout.
			if (msg.what == MSG_UPDATE && buttonRef.get() != null && layoutRef.get() != null) {
				// Starting at 0 in steps of 3, the 34th update reaches 102. The 35th update, about
				// 3.5 s after startProgress, sees a value above 100 and re-enables clicking.
				if (progress > 100.0F) {
					layoutRef.get().setClickable(true);
					removeMessages(MSG_UPDATE);
					return;
				}

				progress += 3.0F;
				buttonRef.get().setProgressText("", progress);
				sendEmptyMessageDelayed(MSG_UPDATE, DELAY_MS);
			}
		}
	}

	/**
	 * Unlike cancelProgress, this leaves the button's displayed progress as it is and makes the
	 * layout clickable at once.
	 */
	private void resetProgress() {
		cancelLayout.setClickable(true);
		if (progressHandler != null) {
			progressHandler.progress = 0.0F;
			progressHandler.removeMessages(ProgressHandler.MSG_UPDATE);
		}
	}

	/**
	 * Removing pending messages first ensures only one update chain runs, even when showLoading is
	 * called twice.
	 */
	private void startProgress() {
		cancelLayout.setClickable(false);
		cancelProgress();
		if (progressHandler != null) {
			progressHandler.removeMessages(ProgressHandler.MSG_UPDATE);
			progressHandler.sendEmptyMessageDelayed(ProgressHandler.MSG_UPDATE, ProgressHandler.DELAY_MS);
		}
		cancelButton.setState(1);
	}

	public OcrFloatView(Context context) {
		super(context);

		inflate(getContext(), R.layout.ocr_float_view, this);
		rootLayout = findViewById(R.id.ocr_float_view_root);
		cancelButton = findViewById(R.id.ocr_float_view_cancel_tv);
		cancelLayout = findViewById(R.id.ocr_float_view_cancel_bg);
		cancelButton.setTextSize(DisplayUtils.dpToPx(14.0F));
		cancelButton.setButtonRadius(DisplayUtils.dpToPx(3.0F));
		cancelButton.setTextCoverColor(getResources().getColor(R.color.btn_color));
		cancelButton.setCurrentText("取消");
		cancelIcon = findViewById(R.id.ocr_float_view_cancel);
		logoView = findViewById(R.id.ocr_float_view_logo);
		loadingView = findViewById(R.id.ocr_float_view_loading);
		loadingView.setIndicator(new CircleDotsDrawable());
		identifyText = findViewById(R.id.ocr_float_view_identify);

		// Created after the views are found because it wraps them. A no-argument Handler binds to
		// the Looper of the constructing thread.
		progressHandler = new ProgressHandler(new WeakReference<>(cancelButton), new WeakReference<>(cancelLayout));
		cancelIcon.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				Common.getQdas().report("game008");
				Intent intent = new Intent(getContext(), DialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("dialog_type", "dialog_cancel");
				getContext().startActivity(intent);
			}
		});
		Common.getQdas().report("game006");
		AppGlobal.initialized = true;
	}

	/**
	 * 开始加载的时候
	 */
	public final void showLoading() {
		cancelIcon.setVisibility(View.INVISIBLE);
		identifyText.setVisibility(GONE);
		startProgress();
		cancelLayout.setVisibility(VISIBLE);
		logoView.setVisibility(GONE);
		loadingView.setVisibility(VISIBLE);
	}


	/**
	 * 展示idle状态
	 */
	public final void showIdle() {
		cancelIcon.setVisibility(VISIBLE);
		identifyText.setVisibility(VISIBLE);
		resetProgress();
		cancelLayout.setVisibility(GONE);
		logoView.setVisibility(VISIBLE);
		loadingView.setVisibility(GONE); //隐藏
	}

	/**
	 * Stops the fill and shows zero on the button, but leaves the cancel layout's clickability
	 * unchanged.
	 */
	public final void cancelProgress() {
		if (this.progressHandler != null) {
			this.progressHandler.removeMessages(ProgressHandler.MSG_UPDATE);
			this.progressHandler.progress = 0.0F;
		}

		cancelButton.setProgressText("", 0.0F);
	}

	public RelativeLayout getCancelTv() {
		return this.cancelLayout;
	}

	public TextView getIdentifyTv() {
		return this.identifyText;
	}
}
