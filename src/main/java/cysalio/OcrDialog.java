/*
 * Full-screen dialog built from R.layout.ocr_dialog_view that forwards cancel and confirm clicks
 * to the matching listener fields. Neither click dismisses the dialog, and touching outside does
 * not cancel it, so the listeners decide when it closes.
 */
package cysalio;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qh.mse.answer.R;

public final class OcrDialog extends FullScreenDialog {
  /**
   * Read at click time, so they may be assigned before or after the dialog is shown; a null
   * listener makes the click do nothing.
   */
  public CancelListener cancelListener;
  public ConfirmListener confirmListener;
  private TextView cancelButton;
  private TextView positiveButton;
  private TextView titleView;
  private TextView descriptionView;

  public OcrDialog(Context context) {
    super(context);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ocr_dialog_view);
    // 点击对话框外部时不取消
    setCanceledOnTouchOutside(false);
    cancelButton = findViewById(R.id.ocr_dialog_cancel);
    positiveButton = findViewById(R.id.ocr_dialog_positive);
    titleView = findViewById(R.id.ocr_dialog_title);
    descriptionView = findViewById(R.id.ocr_dialog_des);

    positiveButton
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            if (confirmListener != null) {
              confirmListener.onConfirm();
            }
          }
        });

    cancelButton
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v) {
            if (cancelListener != null) {
              cancelListener.onCancel();
            }
          }
        });
  }

  /**
   * Cancel listener.
   */
  public interface CancelListener {
    void onCancel();
  }

  /**
   * Confirm listener.
   */
  public interface ConfirmListener {
    void onConfirm();
  }
}
