/*
 * Binds a list of COMMENTS to comment_item rows and reuses each recycled row through the
 * ViewHolder in its tag. Avatars load through the ImageLoader that was passed in, using options
 * built once in the constructor. Dates are parsed by StringUtil.getJsonTime and then formatted.
 * The score string becomes a star rating, and each good or bad point goes through setPoint, which
 * fills in or hides its line.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.COMMENTS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per comment: the user's picture and name, the date, the score as stars, the title and
 * the good and bad points.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<COMMENTS> list;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private LayoutInflater inflater;

	public CommentAdapter(Context context, List<COMMENTS> list, ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.mImageLoader = imageLoader;
		// One options object is shared by every row: a stub icon is shown while loading, and
		// pictures are cached in memory and on disc.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.profile_no_avarta_icon).cacheInMemory().cacheOnDisc().build();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null; it is held as given and asked for its size on every call.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.user = (TextView) convertView.findViewById(R.id.comment_item_user);
			holder.date = (TextView) convertView.findViewById(R.id.comment_item_date);
			holder.score = (RatingBar) convertView.findViewById(R.id.comment_item_score);
			holder.title = (TextView) convertView.findViewById(R.id.comment_item_title);
			holder.advantage = (TextView) convertView.findViewById(R.id.comment_item_advantage);
			holder.shortcoming = (TextView) convertView.findViewById(R.id.comment_item_shortcoming);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		COMMENTS comment = list.get(position);
		// The avatar is requested for each bind, so a recycled row's ImageView is pointed at the
		// new comment's URL.
		mImageLoader.displayImage(comment.PA_UserImage, holder.avatar, mOptions);
		holder.user.setText(comment.PA_UserLogin);
		holder.date.setText(StringUtil.formatTime(StringUtil.getJsonTime(comment.PA_CreateDate)));
		// A score that is not a number shows no stars.
		float score = 0;
		try {
			// For example, "4.5" gives four and a half stars. An empty string throws
			// NumberFormatException and null throws NullPointerException; the catch turns both
			// into 0.
			score = Float.parseFloat(comment.PA_AppraiseScore);
		} catch (Exception e) {
			score = 0;
		}
		holder.score.setRating(score);
		holder.title.setText(comment.PA_AppraiseTitle);
		// An empty good or bad point hides its line.
		setPoint(holder.advantage, R.string.comment_item_advantage, comment.PA_Advantage);
		setPoint(holder.shortcoming, R.string.comment_item_shortcoming, comment.PA_Shortcoming);
		return convertView;
	}

	/**
	 * format is a string resource with one placeholder that getString fills with the point.
	 * Visibility is set in both branches because a recycled row may have hidden the line for an
	 * earlier comment.
	 */
	private void setPoint(TextView view, int format, String point) {
		if (StringUtil.isNotEmpty(point)) {
			view.setVisibility(View.VISIBLE);
			view.setText(context.getString(format, point));
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the seven views of one comment row and is stored as the row's tag.
	 */
	class ViewHolder {
		private ImageView avatar;
		private TextView user;
		private TextView date;
		private RatingBar score;
		private TextView title;
		private TextView advantage;
		private TextView shortcoming;
	}
}
