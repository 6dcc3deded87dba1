/*
 * Connects CancellationActivity to its layout. The checkbox image and the cancellation button are
 * each stored in the activity's fields and given a debounced listener that calls onClick, and
 * unbind reverses both steps.
 */
package com.pelvarex.card.app.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvarex.card.app.R;

public class CancellationActivity_ViewBinding implements Unbinder {
    private CancellationActivity target;

    private View mCheckCancellationImg;
    private View btn_cancellation;

    /**
     * Searches the activity window's decor view, so the content layout must be in place before
     * binding.
     */
    public CancellationActivity_ViewBinding(CancellationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CancellationActivity_ViewBinding(final CancellationActivity target, View source) {
        this.target = target;

        View view;
        // The view is both a field and a click source, so it is looked up once, and castView then
        // checks that it is an ImageView before assigning it.
        view = Utils.findRequiredView(source, R.id.mCheckCancellationImg, "field 'mCheckCancellationImg' and method 'onClick'");
        target.mCheckCancellationImg = Utils.castView(view, R.id.mCheckCancellationImg, "field 'mCheckCancellationImg'", ImageView.class);
        mCheckCancellationImg = view;
        // DebouncingOnClickListener drops rapid repeat taps, which keeps a burst of taps from
        // flipping isSelected several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // Same lookup, cast and listener steps as the checkbox, here checked against Button.
        view = Utils.findRequiredView(source, R.id.btn_cancellation, "field 'btn_cancellation' and method 'onClick'");
        target.btn_cancellation = Utils.castView(view, R.id.btn_cancellation, "field 'btn_cancellation'", Button.class);
        btn_cancellation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls the activity's fields and removes both listeners. A second call throws
     * IllegalStateException because target is already null.
     */
    @Override
    public void unbind() {
        CancellationActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCheckCancellationImg = null;
        target.btn_cancellation = null;

        mCheckCancellationImg.setOnClickListener(null);
        mCheckCancellationImg = null;
        btn_cancellation.setOnClickListener(null);
        btn_cancellation = null;
    }
}
