/*
 * A compound view that inflates a layout with a progress bar and three text labels, then shows the
 * update stage, a percent figure and a package-size text. Callers set the stage with
 * setUpdateStatus, then feed it setPercent and setUpdateSize. Because setUpdateStatus clears the
 * size text, the size must be set again after each stage change. The stored percent and status can
 * be read back through the getters.
 */
package com.quararex.zuqiushijie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararex.alpha2_91.R;

public class UpdateProgressBar extends LinearLayout {
	public static final int kUpdateStatusInitial = 1001;
	public static final int kUpdateStatusCheck = 1002;
	public static final int kUpdateStatusDownload = 1003;
	public static final int kUpdateStatusInstall = 1004;
	private ProgressBar progressBar;
	private TextView textViewLable;
	private TextView textViewPercent;
	private TextView textViewPackageSize;
	private int percent;
	private int updateStatus;

	public UpdateProgressBar(Context context) {
		// Delegates so that both constructors inflate the layout and look up the child views.
		this(context, null);
	}

	public UpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.update_progress_layout,
				this, true);

		progressBar = (ProgressBar) findViewById(R.id.my_progressbar);
		textViewLable = (TextView) findViewById(R.id.textView1);
		textViewPercent = (TextView) findViewById(R.id.textView2);
		textViewPackageSize = (TextView) findViewById(R.id.textView3);
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		// Values outside 0..100 are ignored entirely, leaving the bar, the text and the stored
		// percent unchanged. For example, 150 changes nothing, while 42 shows 42%.
		if (percent <= 100 && percent >= 0) {
			this.percent = percent;
			progressBar.setProgress(percent);
			textViewPercent.setText(percent + "%");
		}
	}

	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		// The code is stored even when unknown; an unrecognized code keeps the previous label text
		// but still clears the size text.
		this.updateStatus = updateStatus;
		switch (this.updateStatus) {
		case kUpdateStatusInitial: {
			textViewLable.setText("初始化游戏");
			break;
		}

		case kUpdateStatusCheck: {
			textViewLable.setText("检查需要更新的文件");
			break;
		}

		case kUpdateStatusDownload: {
			textViewLable.setText("下载更新包");
			break;
		}

		case kUpdateStatusInstall: {
			textViewLable.setText("安装更新包");
			break;
		}

		default:
			break;
		}

		textViewPackageSize.setText("");
	}

	public void setUpdateSize(String psize) {
		textViewPackageSize.setText(psize);
	}
}
