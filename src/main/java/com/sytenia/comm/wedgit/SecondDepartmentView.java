/*
 * Shows a two-column department picker panel over a translucent mask: departments on the left, and
 * the child categories of the selected one on the right. setData stores the list and refresh
 * pushes it into both adapters, the right one getting the children at leftConfig.selectedIndex. A
 * left tap changes that index and writes the department id into the shared DepartmentSelection. A
 * right tap fills in the rest and reports it to the callback, then calls clearSelection, which
 * hides an open panel through showWithSelection(null). showWithSelection toggles the panel, so the
 * same call opens a closed panel and closes an open one.
 */
package com.sytenia.comm.wedgit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.bean.DepartmentListEntity;
import com.sytenia.crm.doctor.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SecondDepartmentView extends LinearLayout {

    /**
     * departments is null until setData, and refresh does nothing before that.
     */
    private ArrayList<DepartmentListEntity> departments;
    /**
     * The selection is supplied by showWithSelection and written in place by both lists. Row taps
     * need it non-null, and clearSelection sets it to null.
     */
    private DepartmentSelection selection;
    private LeftItemConfig leftConfig=new LeftItemConfig();
    private RightItemConfig rightConfig=new RightItemConfig();
    private boolean showing;
    private SelectionListener callback;
    private BaseRecyclerAdapter<DepartmentListEntity> leftAdapter;
    private BaseRecyclerAdapter<DepartmentListEntity.ChildCategoryBean> rightAdapter;
    private Context context;
    private View rootView;
    private View maskView;

    public SecondDepartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public void setData(ArrayList<DepartmentListEntity> departments){
        this.departments=departments;
        refresh();
    }
    public void refresh(){
        if (departments!=null){
            leftAdapter.setItems(departments);
            // An index past a shorter list falls back to the first department; an empty list
            // shows no children.
            if (leftConfig.selectedIndex >= departments.size()) leftConfig.selectedIndex = 0;
            DepartmentListEntity parent = departments.isEmpty() ? null : departments.get(leftConfig.selectedIndex);
            rightAdapter.setItems(parent == null ? null : parent.childCategory);
        }
    }

    public void setCallBack(SelectionListener callback) {
        this.callback = callback;
    }


    private void initView() {
        // With attachToRoot true, inflate returns this view itself, and that is what getRootView
        // returns.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delartment_list, this, true);
        FrameLayout parent = (FrameLayout)findViewById(R.id.popup_window_parent);
        // 设置window显示的高度,默认展示一半
        View popupWindow = findViewById(R.id.popup_window);
        // Example: a 1920px screen with a 72px status bar gives a panel height of 888.
        popupWindow.getLayoutParams().height= DeviceUtil.getScreenHeight()/2-DeviceUtil.getStatusBarHeight();
        maskView = new View(getContext());
        // Index 0 puts the mask behind the panel, so a tap outside the panel hides it.
        maskView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The colour is semi-transparent, so the content behind stays visible under the panel.
        maskView.setBackgroundColor(0x88333333);
        maskView.setOnClickListener(v -> SecondDepartmentView.this.hide());
        parent.addView(maskView, 0);

        BaseRecyclerView leftRecyclerView = (BaseRecyclerView)rootView.findViewById(R.id.recycler_view_date);
        BaseRecyclerView rightRecyclerView = (BaseRecyclerView)rootView.findViewById(R.id.recycler_view_time);
        // A left tap records the position and that department's id, then refreshes, which swaps
        // the right list to its children.
        RecyclerViewHelper<DepartmentListEntity> leftHelper = new RecyclerViewHelper<>(context, leftRecyclerView,
                (view, view1, position, id) -> leftConfig.select(departments.get(position).id, position) , leftConfig);

        RecyclerViewHelper<DepartmentListEntity.ChildCategoryBean> rightHelper = new RecyclerViewHelper<>(context, rightRecyclerView,
                (view, view1, position, id) -> {
                    // Setting leftIndex stops a later showWithSelection with this object from
                    // looking up the index again by departmentId.
                    selection.leftIndex=leftConfig.selectedIndex;
                    List<DepartmentListEntity.ChildCategoryBean> subData = departments.get(leftConfig.selectedIndex).childCategory;
                    DepartmentListEntity parentDepartment = departments.get(leftConfig.selectedIndex);
                    selection.childId=subData.get(position).id;
                    selection.departmentName=parentDepartment.name;
                    selection.departmentId=parentDepartment.id;
                    if (callback != null) {
                        callback.onSelected(selection);
                    }
                    // Clearing calls showWithSelection(null), so the open panel hides and later
                    // redraws have no highlight.
                    clearSelection();
                }, rightConfig);

        leftAdapter = leftHelper.getAdapter();
        rightAdapter = rightHelper.getAdapter();
    }

    /**
     * 隐藏面板
     */
    public void hide() {
        showing = false;
        setVisibility(View.GONE);
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
        maskView.setVisibility(View.GONE);
        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
    }

    /**
     * 显示面板，并标记上当前选中的选项。
     */
    public void showWithSelection(DepartmentSelection selection) {
        this.selection = selection;
        // A leftIndex of -1 means the index must be found by departmentId. The last match wins,
        // and with no match the previous index is kept. This needs setData to have been called.
        if (selection!=null&&selection.leftIndex==-1){
            for (int i = 0,size=departments.size(); i <size ; i++) {
                DepartmentListEntity entity = departments.get(i);
                if (selection.departmentId==entity.id){
                    leftConfig.selectedIndex=i;
                }
            }
        }
        // The same call opens a hidden panel and hides an open one.
        if (showing) {
            hide();
        } else {
            showPanel();
        }
        // The refresh runs after the index update so the right list shows the matched department's
        // children.
        refresh();
    }


    /**
     * 清除当前选中的选项。
     */
    public void clearSelection() {
        showWithSelection(null);
    }

    /**
     * 显示面板
     */
    private void showPanel() {
        showing = true;
        setVisibility(View.VISIBLE);
        setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
        maskView.setVisibility(View.VISIBLE);
        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private class LeftItemConfig implements RecyclerViewHelper.DataProvider<DepartmentListEntity> {

        /**
         * It starts at 0 and keeps its value across hide and show.
         */
        public int selectedIndex=0;

        private void select(int parentId, int position) {
            selectedIndex =position;
            // Storing the id here is what the left row highlight in convert compares against.
            selection.departmentId= parentId;
            refresh();
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_department_left;
        }

        @Override
        public List<DepartmentListEntity> getData() {
            // Returns null; rows come from setItems in refresh.
            return null;
        }

        @Override
        public void convert(BaseViewHolder holder, int position, DepartmentListEntity item) {
            TextView textView = (TextView) holder.getView(R.id.item_first_left);
            // The highlight matches on the selected department id, not on position.
            if (selection!=null&&item.id==selection.departmentId){
                textView.setBackgroundColor(ContextCompat.getColor(context, com.netease.nim.R.color.white));
                textView.setTextColor(ContextCompat.getColor(context,R.color.tc8));
            }else {
                textView.setBackgroundColor(ContextCompat.getColor(context,R.color.bc14));
                textView.setTextColor(ContextCompat.getColor(context,R.color.tc1));
            }
            holder.setText(R.id.item_first_left, item.name);
        }
    }

    private class RightItemConfig implements RecyclerViewHelper.DataProvider<DepartmentListEntity.ChildCategoryBean> {


        @Override
        public int getLayoutId() {
            return R.layout.item_department_right;
        }

        @Override
        public List<DepartmentListEntity.ChildCategoryBean> getData() {
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(BaseViewHolder holder, int position, DepartmentListEntity.ChildCategoryBean child) {
            TextView textView = (TextView) holder.getView(R.id.item_second_right);
            // Null children are left unbound.
            if (child!=null){
                // A child is checked when its id equals the selection's childId, which shows the
                // check mark and the highlight colour.
                boolean beCheck=selection!=null&&child.id==selection.childId;
                holder.setVisible(R.id.is_selector,beCheck);
                textView.setText(child.name);
                textView.setTextColor(beCheck ? ContextCompat.getColor(context,R.color.tc8)  : ContextCompat.getColor(context,R.color.tc1));
            }

        }
    }
    public interface SelectionListener {
        void onSelected(DepartmentSelection selection);
    }

    public static class DepartmentSelection {

        public String departmentName;

        public int childId;

        public int departmentId;

        /**
         * The index stays -1 until a right-list tap sets it, and it is only set from inside this
         * view.
         */
        private int leftIndex=-1;
    }
}
