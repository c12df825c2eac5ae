/*
 * Shows a list of CommentDetail replies in a RecyclerView, with one answer_list_item row for each.
 * The framework's create and bind callbacks forward to createAnswerViewHolder and
 * bindAnswerViewHolder. The row count is the size of the list given to the constructor, which the
 * adapter holds by reference.
 */
package com.calvatix.socialsecurity.sunshine.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvatix.socialsecurity.sunshine.app.R;
import com.calvatix.socialsecurity.sunshine.app.bean.CommentDetail;
import com.squareup.picasso.Picasso;
import com.vatsal.imagezoomer.ImageZoomButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnswerAdapter extends RecyclerView.Adapter{

	private ArrayList<CommentDetail> answers;


	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because onCreateViewHolder only produces AnswerViewHolder instances.
		bindAnswerViewHolder((AnswerAdapter.AnswerViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createAnswerViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return answers.size();
	}

	public AnswerViewHolder createAnswerViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_list_item, parent, false);
		AnswerViewHolder answerViewHolder = new AnswerViewHolder(view);
		// Holders are never recycled, so a photo hidden for one answer is not carried onto another
		// row.
		answerViewHolder.setIsRecyclable(false);
		return answerViewHolder;
	}

	
	public void bindAnswerViewHolder(AnswerViewHolder holder, final int position) {
		// Each text reads the item at getAdapterPosition rather than the position argument, and
		// gets a fixed Chinese label prefix. A null content becomes an empty string after its
		// label.
		holder.answerUserName.setText("反馈人："+answers.get(holder.getAdapterPosition()).getUserName());
		holder.answerContent.setText("内容："+(answers.get(holder.getAdapterPosition()).getContent()==null?"":answers.get(holder.getAdapterPosition()).getContent()));
		if (!TextUtils.isEmpty(answers.get(holder.getAdapterPosition()).getUrl())){	//如果附件存在就显示
		Picasso.with(holder.itemView.getContext()).load(answers.get(holder.getAdapterPosition()).getUrl()).into(holder.answerExtraPhoto);
		}else {
			holder.answerExtraPhoto.setVisibility(View.GONE);
		}
		// Without a create time, the time view keeps its inflated text. Otherwise the epoch
		// milliseconds are formatted as a date only; for example, 0 gives 1970-01-01 in a UTC
		// zone.
		if (answers.get(holder.getAdapterPosition()).getCreateTime() != null){
			holder.answerTime.setText("回复时间："+new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date(answers.get(holder.getAdapterPosition()).getCreateTime())));
		}
	}

	public AnswerAdapter(ArrayList<CommentDetail> answers) {
		this.answers = answers;
	}

	class AnswerViewHolder extends RecyclerView.ViewHolder {
		@Nullable
		@BindView(R.id.answer_user_name)
		TextView answerUserName;
		@Nullable
		@BindView(R.id.answer_extra_photo)
		ImageZoomButton answerExtraPhoto;
		@Nullable
		@BindView(R.id.answer_content)
		TextView answerContent;
		@Nullable
		@BindView(R.id.answer_time)
		TextView answerTime;

		AnswerViewHolder(View v) {
			super(v);
			ButterKnife.bind(this, v);
		}
	}
}
