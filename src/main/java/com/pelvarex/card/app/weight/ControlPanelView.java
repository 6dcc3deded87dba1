/*
 * A panel that either shows a RecyclerView list or edits the position of one dragged MoveLayout
 * inside a container. Callers set the container size and mPointScale first, then choose a mode
 * with showRecyclerView, showRecyclerViewLocal, showCoordinate or showCoordinate_margin; each mode
 * only switches which child sections are visible. In coordinate mode the arrow buttons nudge the
 * current layout by 5 container units by rewriting its RelativeLayout leftMargin or topMargin.
 * Tapping an axis label hands its text and upper bound to a CallBack, which can reply through
 * onXToMove or onYToMove. The centring check boxes and the right-margin button delegate the move
 * to MoveLayout.
 */
package com.pelvarex.card.app.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.weight.drag.DragEntity;
import com.pelvarex.card.app.weight.drag.MoveLayout;
import com.tubang.tbcommon.utils.ToastUtils;

public class ControlPanelView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {

    private LinearLayout mLayoutCoordinate;
    private LinearLayout mLayoutCoordinate_margin;
    private RecyclerView mRecyclerView;
    private TextView mTvXAxis;
    private TextView mTvYAxis;
    private EditText mTvName_margin;
    private CheckBox mBoxHorizontalCenter;
    private CheckBox mBoxVerticalCenter;
    /** 容器宽 */
    private int mContainerWidth;
    /** 容器高 */
    private int mContainerHeight;
    /**
     * Pixels per container unit. Positions are divided by it for display and multiplied back with
     * +0.99 before truncation, so a pixel value with a fraction of 0.01 or more rounds up: 3 units
     * at scale 2.5 gives 7.5+0.99=8.49, stored as 8.
     */
    private float mPointScale;

    /**
     * Kind (logo or not) the coordinate panel was last opened or refreshed for; onClick ignores
     * input while the current layout's entity is of the other kind.
     */
    private boolean mIsLogo = false;

    /** 当前操作的view */
    private MoveLayout mCurrentMoveLayout;
    private TextView mBtnChange_local;
    private OnChangeLocalClickListener changeLocalClickListener;
    public ControlPanelView(Context context) {
        this(context, null);
    }

    public ControlPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains into this one, so init runs exactly once per instance.
     */
    public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    public void setOnChangeLocalClickListener(OnChangeLocalClickListener listener) {
        this.changeLocalClickListener = listener;
    }
    private void init(Context context) {
        // Attaching to this FrameLayout makes the inflated children its own, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_control_panel_list_view, this, true);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        // Default vertical list; setLayoutManager can replace it later.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mBtnChange_local = findViewById(R.id.mBtnChange_local);
        mBtnChange_local.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until a listener has been set.
                if(changeLocalClickListener!=null){
                    changeLocalClickListener.onChangeLocalClick();
                }
            }
        });

        mLayoutCoordinate = findViewById(R.id.mLayoutCoordinate);
        mLayoutCoordinate_margin = findViewById(R.id.mLayoutCoordinate_margin);
        mTvName_margin = findViewById(R.id.mTvName_margin);
        mBoxHorizontalCenter = findViewById(R.id.mBoxHorizontalCenter);
        mBoxVerticalCenter = findViewById(R.id.mBoxVerticalCenter);
        mTvXAxis = findViewById(R.id.mTvXAxis);
        mTvYAxis = findViewById(R.id.mTvYAxis);
        mTvXAxis.setOnClickListener(this::onClick);
        mTvYAxis.setOnClickListener(this::onClick);
        findViewById(R.id.mIvXLess).setOnClickListener(this);
        findViewById(R.id.mIvXAdd).setOnClickListener(this);
        findViewById(R.id.mIvYLess).setOnClickListener(this);
        findViewById(R.id.mIvYAdd).setOnClickListener(this);
        findViewById(R.id.mTvRight_margin).setOnClickListener(this);
        mBoxHorizontalCenter.setOnCheckedChangeListener(this);
        mBoxVerticalCenter.setOnCheckedChangeListener(this);
    }

    /**
     * Both values are in container units, the same units shown in the axis labels, and they set
     * the upper bounds used by the move and nudge methods.
     */
    public void setSize(int containerWidth, int containerHeight) {
        this.mContainerWidth = containerWidth;
        this.mContainerHeight =containerHeight;
    }
    public void setmPointScale(float mPointScale) {
        this.mPointScale = mPointScale;
    }
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }
    /**
     * Scrolling after the adapter is attached makes the list open at the chosen item.
     */
    public void setAdapter(RecyclerView.Adapter adapter,int position) {
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.scrollToPosition(position);

    }

    /**
     * Shows the X/Y editor. With no layout the labels read 0 and clicks are ignored; when the
     * entity's kind differs from isLogo the labels also read 0 and onClick rejects input.
     */
    public void showCoordinate(MoveLayout moveLayout, boolean isLogo) {
        mLayoutCoordinate.setVisibility(VISIBLE);
        mLayoutCoordinate_margin.setVisibility(GONE);
        mRecyclerView.setVisibility(GONE);
        mBtnChange_local.setVisibility(GONE);
        // Unchecking here fires onCheckedChanged, but only a checked state moves the layout, so
        // this reset leaves the position alone; boxStatus then restores the real centring state.
        if(isLogo){
            mBoxHorizontalCenter.setVisibility(VISIBLE);
            mBoxHorizontalCenter.setChecked(false);
            mBoxVerticalCenter.setVisibility(VISIBLE);
            mBoxVerticalCenter.setChecked(false);
        }else {
            mBoxHorizontalCenter.setVisibility(GONE);
            mBoxVerticalCenter.setVisibility(GONE);
        }
        mIsLogo = isLogo;
        mCurrentMoveLayout = moveLayout;
        if (moveLayout == null) {
            mTvXAxis.setText("0");
            mTvYAxis.setText("0");
            return;
        }
        if (moveLayout.getDragEntity().isLogo() == isLogo) {
            // Converts the view's pixel position to container units and truncates, e.g. getX 250
            // at scale 2.5 shows 100.
            float xValue = moveLayout.getX()/mPointScale;
            mTvXAxis.setText(String.valueOf((int) xValue));
            float yValue= moveLayout.getY()/mPointScale;
            mTvYAxis.setText(String.valueOf((int) yValue));

            boxStatus();
        } else {
            mTvXAxis.setText("0");
            mTvYAxis.setText("0");
        }
    }
    /**
     * Shows the right-margin editor prefilled with the entity's stored areaDistance; the centring
     * boxes are hidden in this mode.
     */
    public void showCoordinate_margin(MoveLayout moveLayout, boolean isLogo) {
        mLayoutCoordinate.setVisibility(GONE);
        mLayoutCoordinate_margin.setVisibility(VISIBLE);
        mRecyclerView.setVisibility(GONE);
        mBtnChange_local.setVisibility(GONE);
        
        mBoxHorizontalCenter.setVisibility(GONE);
        mBoxVerticalCenter.setVisibility(GONE);

        mIsLogo = isLogo;
        mCurrentMoveLayout = moveLayout;
        mTvName_margin.setText("" + moveLayout.getDragEntity().areaDistance);
    }

    /**
     * 改变控制面板内容，根据传入的移动布局
     *
     * @param moveLayout 移动布局
     */
    public void changeMoveLayout(MoveLayout moveLayout) {
        // Labels are refreshed only while the coordinate section is visible, but the current
        // layout and its kind are always updated, so later clicks act on this layout.
        if (mLayoutCoordinate.getVisibility() == VISIBLE) {
            float xValue = moveLayout.getX()/mPointScale;
            mTvXAxis.setText(String.valueOf((int) xValue));
            float yValue= moveLayout.getY()/mPointScale;
            mTvYAxis.setText(String.valueOf((int) yValue));
        }
        mCurrentMoveLayout = moveLayout;
        mIsLogo = moveLayout.getDragEntity().isLogo();
        boxStatus();
    }

    public void showRecyclerView() {
        mLayoutCoordinate.setVisibility(GONE);
        mLayoutCoordinate_margin.setVisibility(GONE);
        mBtnChange_local.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);
    }
    /**
     * Same list mode as showRecyclerView, plus the change-local button.
     */
    public void showRecyclerViewLocal() {
        mLayoutCoordinate.setVisibility(GONE);
        mLayoutCoordinate_margin.setVisibility(GONE);
        mBtnChange_local.setVisibility(VISIBLE);
        mRecyclerView.setVisibility(VISIBLE);
    }

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        Log.e("选择本地文件点击事件","LLLLLLLLLLLLLLLLL-");
        // With no selected layout every button in the panel is inert.
        if (mCurrentMoveLayout == null) {
            Log.e("选择本地文件点击事件","-------------");
            return;
        }
        if (mCurrentMoveLayout.getDragEntity().isLogo() != mIsLogo) {
            Log.e("选择本地文件点击事件","kkkkkkkkkkkkkkkkk-");
            return;
        }
        switch (v.getId()) {
            case R.id.mIvXLess:{
                onXToLeft();
            }
                break;
            case R.id.mIvXAdd: {
                onXToRight();
            }break;
            case R.id.mIvYLess: {
                onYToTop();
            }break;
            case R.id.mIvYAdd: {
                onYToBottom();
            }break;
            case R.id.mTvRight_margin:{
               if(TextUtils.isEmpty(mTvName_margin.getText().toString())){
                   ToastUtils.makeText("请先输入右边距值");
                   return;
               }
                // Largest pixel distance the text can sit from the right edge, e.g. layout width
                // 300 and text width 120 give 180.
                int maxMargin=mCurrentMoveLayout.getLayoutWidth()-mCurrentMoveLayout.getTextWidth();
                // Converts the entered units to pixels; parseInt rejects non-integer text with a
                // NumberFormatException.
                int distance= (int) (Integer.parseInt(mTvName_margin.getText().toString())*mPointScale+0.99);
                LogUtils.e("布局宽度:",mCurrentMoveLayout.getLayoutWidth()+"");
                LogUtils.e("文本宽度:",mCurrentMoveLayout.getTextWidth()+"");
                LogUtils.e("边距值:",mTvName_margin.getText().toString()+"");
                LogUtils.e("最大右边距:",maxMargin+"");
                LogUtils.e("边距系数值:",distance+"");
                // Clamps to the room available, e.g. 100 units at scale 2.5 gives 250, which is
                // cut to 180.
                if(distance>maxMargin){
                    distance=maxMargin;
                }
                // Both the clamped pixel distance and the unclamped entered value are passed on.
                mCurrentMoveLayout.moveLayoutToRight(distance,Integer.parseInt(mTvName_margin.getText().toString()));
                break;
            }
            case R.id.mTvXAxis: {
                if (callBack != null) {
                    // Highest X in units that keeps the layout inside the container, e.g. width
                    // 400 and a 250 px layout at scale 2.5 give 300; axis 0 means X.
                    int upperLimit = (int) (mContainerWidth - mCurrentMoveLayout.getWidth()/mPointScale);
                    callBack.call(0, mTvXAxis.getText().toString(),upperLimit);
                }
            }
            break;
            case R.id.mTvYAxis: {
                if (callBack != null) {
                    // Same bound for the vertical axis, reported as axis 1.
                    int upperLimit = (int) (mContainerHeight - mCurrentMoveLayout.getHeight()/mPointScale);
                    callBack.call(1, mTvYAxis.getText().toString(),upperLimit);
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false only for a text entity whose alignIndex is neither 0 nor 1; with no layout, no
     * entity or a non-text entity it returns true.
     */
    public boolean checkPosition() {
        if (mCurrentMoveLayout != null) {
            DragEntity entity = mCurrentMoveLayout.getDragEntity();
            if (entity != null && entity.isText()) {
                return entity.alignIndex == 0 || entity.alignIndex == 1;
            }
        }
        return true;
    }

    /**
     * 根据对齐方式，向左移动Layout
     */
    private void onXToLeft() {
        //对齐类型为2、3、4时不移动
        if(mCurrentMoveLayout.getDragEntity().alignIndex==2||mCurrentMoveLayout.getDragEntity().alignIndex==3||mCurrentMoveLayout.getDragEntity().alignIndex==4){
            return;
        }
        // Reads the current left edge in pixels, steps 5 units left and stops at 0, e.g. left 250
        // at scale 2.5 becomes 95 units and then 238 px.
        int x= (int) (mCurrentMoveLayout.getLeft()/mPointScale);
        x = x - 5;
        if (x <= 0) {
            x = 0;
        }

        // The position is held in leftMargin of RelativeLayout params, so the change takes effect
        // on the next layout pass, when getLeft catches up.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mCurrentMoveLayout.getLayoutParams();

        int distance= (int) (x*mPointScale+0.99);

        layoutParams.leftMargin=distance;
        mCurrentMoveLayout.setLayoutParams(layoutParams);
    }

    /**
     * Places the layout at an absolute X in units, clamped to 0 and then to the container bound;
     * the upper clamp runs last, so a bound below 0 wins.
     */
    public void onXToMove(int x) {
        if (x <= 0) {
            x = 0;
        }
        int maxUL= (int) (mContainerWidth - mCurrentMoveLayout.getWidth()/mPointScale);
        if (x >= maxUL) {
            x = maxUL;
        }

        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mCurrentMoveLayout.getLayoutParams();
        int val = (int) (x*mPointScale+0.99);
        layoutParams.leftMargin= val;
        mCurrentMoveLayout.setLayoutParams(layoutParams);
    }

    /**
     * 根据对齐方式，向右移动Layout
     */
    private void onXToRight(){
        //对齐类型为2、3、4时不移动
        if(mCurrentMoveLayout.getDragEntity().alignIndex==2||mCurrentMoveLayout.getDragEntity().alignIndex==3||mCurrentMoveLayout.getDragEntity().alignIndex==4){
            return;
        }
        // Steps 5 units right and clamps only at the upper bound; the left edge is read from
        // getLeft, not from the stored margin.
        int x = (int) (mCurrentMoveLayout.getLeft()/mPointScale);
        int maxX= (int) (mContainerWidth - mCurrentMoveLayout.getWidth()/mPointScale);
        x = x + 5;
        if (x >= maxX) {
            x = maxX;
        }

        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mCurrentMoveLayout.getLayoutParams();

        int distance= (int) (x*mPointScale+0.99);

        layoutParams.leftMargin=distance;
        mCurrentMoveLayout.setLayoutParams(layoutParams);
    }

    /**
     * Vertical counterpart of onXToMove, writing topMargin instead of leftMargin.
     */
    public void onYToMove(int y) {
        if (y <= 0) {
            y = 0;
        }
        int maxUL= (int) (mContainerHeight - mCurrentMoveLayout.getHeight()/mPointScale);
        if (y >= maxUL) {
            y = maxUL;
        }

        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mCurrentMoveLayout.getLayoutParams();
        int val = (int) (y*mPointScale+0.99);
        layoutParams.topMargin= val;
        mCurrentMoveLayout.setLayoutParams(layoutParams);
    }

    /**
     * Steps 5 units up and stops at 0; unlike the horizontal nudges this runs whatever the
     * alignIndex is.
     */
    private void onYToTop() {
        int y = (int) (mCurrentMoveLayout.getTop()/mPointScale);
        y = y - 5;
        if (y <= 0) {
            y = 0;
        }

        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mCurrentMoveLayout.getLayoutParams();
        int val = (int) (y*mPointScale+0.99);
        layoutParams.topMargin= val;
        mCurrentMoveLayout.setLayoutParams(layoutParams);
    }

    private void onYToBottom(){
        // Steps 5 units down, capped at the container height minus the layout height in units.
        int y = (int) (mCurrentMoveLayout.getTop()/mPointScale);
        int maxY = (int) (mContainerHeight - mCurrentMoveLayout.getHeight()/mPointScale);
        y = y + 5;
        if (y >= maxY) {
            y = maxY;
        }

        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mCurrentMoveLayout.getLayoutParams();

        int distance= (int) (y*mPointScale+0.99);

        layoutParams.topMargin=distance;
        mCurrentMoveLayout.setLayoutParams(layoutParams);
    }

    /**
     * Hides the whole panel and drops the current layout whatever its kind, so clicks are ignored
     * until a show method sets one again.
     */
    public void deleteText() {
        setVisibility(GONE);
        mTvXAxis.setText("0");
        mTvYAxis.setText("0");
        mCurrentMoveLayout = null;
    }

    /**
     * Clears the panel only when the current layout holds a logo, and reports whether it did.
     */
    public boolean deleteLogo() {
        if (mCurrentMoveLayout != null && mCurrentMoveLayout.getDragEntity().isLogo()) {
            setVisibility(GONE);
            mTvXAxis.setText("0");
            mTvYAxis.setText("0");
            mCurrentMoveLayout = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies only to logos. Turning a box on here fires onCheckedChanged, which re-centres the
     * layout and rewrites the matching label.
     */
    private void boxStatus() {
        if(mCurrentMoveLayout.getDragEntity().isLogo()) {
            mBoxHorizontalCenter.setChecked(mCurrentMoveLayout.isHorizontal());
            mBoxVerticalCenter.setChecked(mCurrentMoveLayout.isVertical());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
                case R.id.mBoxHorizontalCenter: {
                    if (isChecked) {
                        int move = mCurrentMoveLayout.moveLayoutToHorizontal();
                        // The label shows whatever value moveLayoutToHorizontal returns.
                        mTvXAxis.setText(String.valueOf(move));
                    }
                }
                break;
            case R.id.mBoxVerticalCenter: {
                if (isChecked) {
                    int move = mCurrentMoveLayout.moveLayoutToVertical();
                    mTvYAxis.setText(String.valueOf(move));
                }
            }
            break;
            default:
                break;
        }
    }

    public interface OnChangeLocalClickListener{
        void onChangeLocalClick();
    }

    /**
     * axis is 0 for X or 1 for Y, value is the label's current text, and upperLimit is the largest
     * allowed coordinate in container units.
     */
    public interface CallBack {
        void call(int axis, String value,int upperLimit);
    }
}
