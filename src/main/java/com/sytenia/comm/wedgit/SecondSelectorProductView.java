/*
 * Holds a department list whose rows are shown through a left and a right recycler adapter.
 * setData stores the list and refresh puts all departments into the left adapter and the children
 * of the department at leftConfig.selectedIndex into the right one. LeftItemConfig binds each left
 * row, highlighting the row at selectedIndex, and resolves colours through its owner view's
 * context. getRootView returns the stored root view when there is one, and otherwise the normal
 * window root.
 */
package com.sytenia.comm.wedgit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.bean.DepartmentListEntity;
import com.sytenia.crm.doctor.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SecondSelectorProductView extends LinearLayout {
    public static class ProductSelection{
        public int selectedIndex;
    }
    private ArrayList<DepartmentListEntity> departments;
    private ProductSelection selection;
    private LeftItemConfig leftConfig;
    private BaseRecyclerAdapter<DepartmentListEntity> leftAdapter;
    private BaseRecyclerAdapter<DepartmentListEntity.ChildCategoryBean> rightAdapter;
    private Context context;
    private View rootView;
    private SelectionCallback callback;

    public void setData(ArrayList<DepartmentListEntity> departments){
        this.departments=departments;
        refresh();
    }
    /**
     * refresh needs leftConfig.selectedIndex to be a valid index into departments; for an empty
     * list get(0) throws.
     */
    public void refresh(){
        if (departments!=null){
            leftAdapter.setItems(departments);
            DepartmentListEntity parent = departments.get(leftConfig.selectedIndex);
            rightAdapter.setItems(parent.childCategory);
        }
    }

    public void setCallBack(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getRootView() {
        // When rootView is null, the standard root lookup is used.
        return rootView != null ? rootView : super.getRootView();
    }

    protected SecondSelectorProductView() {
        super(null);
    }

    private class LeftItemConfig implements RecyclerViewHelper.DataProvider<DepartmentListEntity> {

        public int selectedIndex;

        /**
         * The owner supplies the context used for every colour lookup in convert.
         */
        SecondSelectorProductView owner;

        @Override
        public int getLayoutId() {
            return R.layout.item_department_left;
        }

        @Override
        public List<DepartmentListEntity> getData() {
            // Returns null; items reach the adapter through setItems in refresh.
            return null;
        }

        @Override
        public void convert(BaseViewHolder holder, int position, DepartmentListEntity item) {
            TextView textView = (TextView) holder.getView(R.id.item_first_left);
            // The row at selectedIndex, the department whose children refresh shows, is highlighted.
            if (position==selectedIndex){
                textView.setBackgroundColor(ContextCompat.getColor(owner.context, com.netease.nim.R.color.white));
                textView.setTextColor(ContextCompat.getColor(owner.context,R.color.tc8));
            }else {
                textView.setBackgroundColor(ContextCompat.getColor(owner.context,R.color.bc14));
                textView.setTextColor(ContextCompat.getColor(owner.context,R.color.tc1));
            }
            holder.setText(R.id.item_first_left, item.name);
        }
    }
    public interface SelectionCallback {}
}
