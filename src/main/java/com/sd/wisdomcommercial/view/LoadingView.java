/*
 * Provides a placeholder layout that switches among loading, error, empty and success states for a
 * content view. The constructors inflate R.layout.loading and look up its parts once. cortrolLoad
 * then shows or hides those parts and the caller's view according to a LoadingType. The retry
 * button puts the loading display back and calls the Refresh callback.
 */
package com.sd.wisdomcommercial.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.inface.Refresh;

public class LoadingView extends LinearLayout {

	private LinearLayout loadingView;
	private LinearLayout empty;
	private TextView loadingTextView;
	private ImageView loadingImageView;
	private ProgressBar progress;
	private Button refeshButton;
	private Refresh refesh;

	public TextView getLoadingTextView() {
		return loadingTextView;
	}

	public void setLoadingTextView(TextView loadingTextView) {
		this.loadingTextView = loadingTextView;
	}

	public LoadingView(Context context, final String loadInfo) {
		super(context);
		// Inflated with no parent and then added as the only child, so the ids below are found
		// inside this view.
		View v = LayoutInflater.from(context).inflate(R.layout.loading, null);
		addView(v);
		initWaitLoading(loadInfo);
	}

	public LoadingView(Context context, AttributeSet attrs, final String loadInfo) {

		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(R.layout.loading, null);
		addView(v);
		initWaitLoading(loadInfo);
	}

	public void setRefesh(Refresh refesh) {
		this.refesh = refesh;
	}

	private void initWaitLoading(final String loadInfo) {
		empty = (LinearLayout) findViewById(R.id.cj_vi_empty);
		// Starts with the empty-state panel hidden, so the loading panel is what appears first.
		empty.setVisibility(View.GONE);
		loadingImageView = (ImageView) findViewById(R.id.addpic);
		progress = (ProgressBar) findViewById(R.id.progress);
		loadingView = (LinearLayout) findViewById(R.id.cj_vi_add);
		loadingTextView = (TextView) findViewById(R.id.info_title);

		refeshButton = (Button) findViewById(R.id.refesh_ago);
		refeshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingImageView.setImageResource(R.drawable.no_network);
				loadingImageView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
				loadingTextView.setText(loadInfo);
				refeshButton.setVisibility(View.GONE);
				// The callback is set through setRefesh, which must be called before the button
				// can be pressed.
				refesh.onRefesh(v);
			}
		});
	}

	public enum LoadingType {
		SUCCESS, NETWORKERROR, FAILURE, NODATA, AGAIN
	}

	/**
	 * In SUCCESS, FAILURE and NODATA a null view is skipped, so only the placeholder panels
	 * change. NETWORKERROR never touches the view.
	 */
	public void cortrolLoad(View view, LoadingType type, String msg) {
		switch (type) {
		case SUCCESS:
			if (view != null)
				view.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			break;
		case NETWORKERROR:
			loadingView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			refeshButton.setVisibility(View.VISIBLE);
			loadingTextView.setText(getResources()
					.getString(R.string.network_check));
			loadingImageView.setImageResource(R.drawable.net_exception);
			loadingImageView.setVisibility(View.VISIBLE);
			break;
		case FAILURE:
			if (view != null)
				view.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			refeshButton.setVisibility(View.VISIBLE);
			loadingTextView.setText(msg);
			loadingImageView.setImageResource(R.drawable.net_exception);
			loadingImageView.setVisibility(View.VISIBLE);
			break;
		case NODATA:
			if (view != null)
				view.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			break;
		// Changes only the panels and the image; progress bar and button visibility stay as an
		// earlier state left them.
		case AGAIN:
			loadingView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			loadingImageView.setImageResource(R.drawable.no_network);
			break;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch while visible, so views beneath the placeholder do not get taps.
		if (getVisibility() == View.VISIBLE) {
			return true;
		}
		return super.onTouchEvent(event);
	}

}
