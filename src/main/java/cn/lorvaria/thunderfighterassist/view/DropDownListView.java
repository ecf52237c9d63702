package cn.lorvaria.thunderfighterassist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.R;

/**
 * A ListView with a header that refreshes the list when it is pulled down (or tapped), and a
 * bottom button that loads more. isDropDownStyle and isOnBottomStyle (both on unless the layout
 * says otherwise) add the header and the bottom button.
 */
public class DropDownListView extends ListView {

	public interface OnDropDownListener {
		public void onDropDown();
	}

	private View headerLayout;
	private TextView headerText;
	private TextView headerSecondText;
	private ProgressBar headerProgressBar;
	private View footerLayout;
	private Button footerButton;
	private ProgressBar footerProgressBar;

	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;
	private boolean isDropDownStyle;
	private boolean isOnBottomStyle;
	private boolean hasMore = true;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private float downY = -1;
	/**
	 * In pixels, from a dimension resource: how far the finger must move below where it went down.
	 */
	private final int releaseDistance;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.drop_down_list_attr);
		boolean dropDownStyle = a.getBoolean(
				R.styleable.drop_down_list_attr_isDropDownStyle, true);
		boolean onBottomStyle = a.getBoolean(
				R.styleable.drop_down_list_attr_isOnBottomStyle, true);
		a.recycle();
		releaseDistance = context.getResources().getDimensionPixelSize(
				R.dimen.drop_down_list_header_release_min_distance);

		headerLayout = View.inflate(context, R.layout.drop_down_list_header, null);
		headerText = (TextView) headerLayout
				.findViewById(R.id.drop_down_list_header_default_text);
		headerSecondText = (TextView) headerLayout
				.findViewById(R.id.drop_down_list_header_second_text);
		headerProgressBar = (ProgressBar) headerLayout
				.findViewById(R.id.drop_down_list_header_progress_bar);
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDropDown();
			}
		});

		footerLayout = View.inflate(context, R.layout.drop_down_list_footer, null);
		footerButton = (Button) footerLayout
				.findViewById(R.id.drop_down_list_footer_button);
		footerProgressBar = (ProgressBar) footerLayout
				.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});

		// Both flags start false, so these calls add the header and footer only when the attribute
		// is true, and nothing is removed.
		setDropDownStyle(dropDownStyle);
		setOnBottomStyle(onBottomStyle);
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		onDropDownListener = listener;
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		onBottomListener = listener;
	}

	/**
	 * Adds or removes the pull-down header.
	 */
	public void setDropDownStyle(boolean dropDownStyle) {
		if (isDropDownStyle != dropDownStyle) {
			isDropDownStyle = dropDownStyle;
			if (dropDownStyle) {
				// Added as not selectable and with no data, so taps reach only the header's own
				// click listener.
				addHeaderView(headerLayout, null, false);
			} else {
				removeHeaderView(headerLayout);
			}
		}
	}

	/**
	 * Adds or removes the bottom button.
	 */
	public void setOnBottomStyle(boolean onBottomStyle) {
		if (isOnBottomStyle != onBottomStyle) {
			isOnBottomStyle = onBottomStyle;
			if (onBottomStyle) {
				addFooterView(footerLayout, null, false);
			} else {
				removeFooterView(footerLayout);
			}
		}
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * Starts a refresh, unless one is running.
	 */
	public void onDropDown() {
		// Without a listener nothing changes, not even the header text, and the same holds while a
		// refresh runs.
		if (isRefreshing || !isDropDownStyle || onDropDownListener == null) {
			return;
		}
		isRefreshing = true;
		headerText.setText(R.string.drop_down_list_header_loading_text);
		headerProgressBar.setVisibility(View.VISIBLE);
		onDropDownListener.onDropDown();
	}

	/**
	 * Ends a refresh: shows secondText (the time of the update, say) under the header, and since
	 * the list starts over, the bottom button offers more again.
	 */
	public void onDropDownComplete(String secondText) {
		isRefreshing = false;
		headerText.setText(R.string.drop_down_list_header_pull_text);
		headerProgressBar.setVisibility(View.GONE);
		headerSecondText.setText(secondText);
		headerSecondText.setVisibility(View.VISIBLE);
		// A finished refresh always turns loading more back on; if the first page is also the
		// last, call setHasMore(false) and then onBottomComplete.
		hasMore = true;
		onBottomComplete();
	}

	/**
	 * Asks for more, unless a load is running or there is no more.
	 */
	public void onBottom() {
		if (isLoadingMore || !hasMore || onBottomListener == null) {
			return;
		}
		isLoadingMore = true;
		footerButton.setText(R.string.drop_down_list_footer_loading_text);
		footerProgressBar.setVisibility(View.VISIBLE);
		// The listener gets the footer button as its view and must end with onBottomComplete, or
		// further loads stay blocked.
		onBottomListener.onClick(footerButton);
	}

	/**
	 * Ends a load of more: the button offers more again, or says there is no more.
	 */
	public void onBottomComplete() {
		isLoadingMore = false;
		footerProgressBar.setVisibility(View.GONE);
		// The no-more state shows only if setHasMore(false) was called before this.
		footerButton.setEnabled(hasMore);
		footerButton.setText(hasMore ? R.string.drop_down_list_footer_default_text
				: R.string.drop_down_list_footer_no_more_text);
	}

	/**
	 * Pulling the header down past the release distance and letting go refreshes the list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a refresh runs, touches pass through untracked, so a second pull cannot start.
		if (isDropDownStyle && !isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// -1 marks no pull in progress; a pull counts only if the list was at its top when
				// the finger went down.
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0) {
					// The header flips between release and pull text as the finger crosses the
					// release distance.
					headerText.setText(ev.getY() - downY >= releaseDistance
							? R.string.drop_down_list_header_release_text
							: R.string.drop_down_list_header_pull_text);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && ev.getY() - downY >= releaseDistance) {
					onDropDown();
				}
				// Reset after every release, so the next gesture starts untracked.
				downY = -1;
				break;
			}
		}
		// The list always gets the event as well, so it scrolls as usual during a pull.
		return super.dispatchTouchEvent(ev);
	}
}
