/*
 * Lists submitted questions as questions_list_item rows and reports taps through an optional
 * OnItemClickListener. RecyclerView callbacks forward to createQuestionViewHolder and
 * bindQuestionViewHolder, which read the list given to the constructor. setOnItemClickEvent can be
 * called after binding, because the click handler reads listener when a row is tapped, not when it
 * is bound.
 */
package com.calvatix.socialsecurity.sunshine.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvatix.socialsecurity.sunshine.app.R;
import com.calvatix.socialsecurity.sunshine.app.bean.QuestionWithUser;

import java.util.ArrayList;
import java.util.List;

public class QuestionHistoryAdapter extends RecyclerView.Adapter {


	/**
	 * Receives the QuestionWithUser of the tapped row.
	 */
	public static interface OnItemClickListener {
		void onItemClick(QuestionWithUser questionListItem);
	}

	OnItemClickListener listener;
	List<QuestionWithUser> questions;


	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		bindQuestionViewHolder((QuestionHistoryAdapter.QuestionHistoryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createQuestionViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return questions.size();
	}

	public QuestionHistoryAdapter(ArrayList<QuestionWithUser> questions) {
		this.questions = questions;
	}

	public QuestionHistoryViewHolder createQuestionViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list_item, parent, false);
		QuestionHistoryViewHolder questionViewHolder = new QuestionHistoryViewHolder(view);
		// Holders are never recycled, so each one keeps the click handler and marker visibility
		// set for its own item.
		questionViewHolder.setIsRecyclable(false);
		return questionViewHolder;
	}

	
	public void bindQuestionViewHolder(QuestionHistoryViewHolder holder, final int position) {
		// The unread marker shows only when getIsReply is "1" and getIsRead is "0". For example,
		// reply "1" with read "1" hides it.
		if (questions.get(position).getIsReply().equals("1") && questions.get(position).getIsRead().equals("0")){
			holder.isRead.setVisibility(View.VISIBLE);
		}else {
			holder.isRead.setVisibility(View.GONE);
		}
		holder.questionsTitle.setText(questions.get(holder.getAdapterPosition()).getContent());
		// Code and time follow fixed Chinese label prefixes. The time is concatenated as returned,
		// with no formatting.
		holder.questionsCode.setText("问题编号："+questions.get(holder.getAdapterPosition()).getQuestionCode());
		holder.questionsTime.setText("提交时间："+questions.get(holder.getAdapterPosition()).getFeedbackTime());
		// A tap hides the marker before notifying, and looks the item up via getAdapterPosition at
		// tap time. With no listener set, a tap does nothing, and the marker stays as it is.
		holder.itemView.setOnClickListener(v -> {
			if (listener != null) {
				holder.isRead.setVisibility(View.GONE);
				listener.onItemClick(questions.get(holder.getAdapterPosition()));
			}
		});
	}

	public void setOnItemClickEvent(OnItemClickListener listener) {
		this.listener = listener;
	}

	class QuestionHistoryViewHolder extends RecyclerView.ViewHolder {
		@Nullable
		@BindView(com.calvatix.scorpion.social_android.R.id.hide_server_choice)
		TextView questionsTitle;
		@Nullable
		@BindView(com.calvatix.scorpion.social_android.R.id.agency_sum_hint_text)
		TextView questionsCode;
		@Nullable
		@BindView(com.calvatix.scorpion.social_android.R.id.agency_auth_sum)
		TextView questionsTime;
		@Nullable
		@BindView(com.calvatix.scorpion.social_android.R.id.circle_type_text)
		ImageView isRead;

		public QuestionHistoryViewHolder(View v) {
			super(v);
			ButterKnife.bind(this, v);
		}
	}
}
