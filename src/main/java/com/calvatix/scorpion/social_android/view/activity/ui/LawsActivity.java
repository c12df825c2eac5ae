/*
 * Shows a list of policy and law entries. LawsActivity acts as the ILawsView for a LawsPresenter.
 * onCreate asks the presenter to load, and the presenter answers through showLaws, which builds
 * the RecyclerView. Tapping an entry opens SimpleWebActivity with that entry's URL.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.LawsRecyclerAdapter;
import com.calvatix.scorpion.social_android.bean.LawsBean;
import com.calvatix.scorpion.social_android.presenter.LawsPresenter;
import com.calvatix.scorpion.social_android.view.ILawsView;

import java.util.List;

public class LawsActivity extends Base3Activity implements ILawsView{

  private LawsPresenter presenter;

  /**
   * The presenter is created in the constructor with this activity as its view, so it already
   * exists when onCreate calls loadLaws.
   */
  public LawsActivity() {
    presenter = new LawsPresenter(this);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_laws);
    configureTitleBar("政策法规", true, false);
    setHomeListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        finish();
      }
    });
    // Called after setContentView so that laws_list exists by the time showLaws binds the results.
    loadLaws();
  }




  private void loadLaws() {

    presenter.loadLaws();
  }

  /**
   * Each call installs a fresh layout manager and adapter, replacing any list bound earlier rather
   * than appending to it.
   */
  private void bindLawsList(List<LawsBean> resultLaws) {
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.laws_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setHasFixedSize(false);
    LawsRecyclerAdapter adapter = new LawsRecyclerAdapter(this, resultLaws);
    recyclerView.setAdapter(adapter);

    adapter.setItemClickListener(new LawsRecyclerAdapter.OnItemClickListener() {
      @Override public void onItemClick(LawsBean laws) {
        // The entry's URL is passed unchanged under the "detailUrl" extra that SimpleWebActivity
        // reads.
        final String detailUrl = laws.getUrl();
        startActivity(new Intent(LawsActivity.this, SimpleWebActivity.class)
            .putExtra("detailUrl", detailUrl));
      }
    });
  }


  /**
   * This is the presenter's callback into the view; it hands the list straight to bindLawsList.
   */
  @Override
  public void showLaws(List<LawsBean> resultLaws) {
    bindLawsList(resultLaws);
  }
}
