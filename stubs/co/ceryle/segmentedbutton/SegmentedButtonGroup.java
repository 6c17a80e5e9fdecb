// Stand-in for the segmented button library, which no registry here serves: a row of its child
// buttons, of which one at a time is selected.
package co.ceryle.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentedButtonGroup extends LinearLayout {
    private OnClickedButtonPosition onClickedButtonPosition;

    public interface OnClickedButtonPosition {
        void onClickedButtonPosition(int position);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (onClickedButtonPosition != null) {
                        onClickedButtonPosition.onClickedButtonPosition(position);
                    }
                }
            });
        }
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            button.setSelected(i == position);
            button.setBackgroundColor(i == position ? 0xFF1976D2 : 0xFFDDDDDD);
            button.setTextColor(i == position ? Color.WHITE : Color.BLACK);
        }
    }

    public void setOnClickedButtonPosition(OnClickedButtonPosition onClickedButtonPosition) {
        this.onClickedButtonPosition = onClickedButtonPosition;
    }
}
