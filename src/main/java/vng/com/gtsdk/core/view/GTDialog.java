/*
 * An alert dialog whose title, message and row of buttons all come from a Builder. A builder must
 * be set with setBuilder before the dialog is created, because onCreate reads it directly.
 * onCreate fills in the title and message with fallbacks for null, then adds one button per
 * builder entry in the order it was added. Each button runs its optional action and then dismisses
 * the dialog.
 */
package vng.com.gtsdk.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.R;

public class GTDialog extends AlertDialog {

    /**
     * Stays null until setBuilder is called; onCreate reads it without a check.
     */
    private Builder builder;

    public GTDialog(Context context) {
        super(context);
    }

    public void setBuilder(Builder builder){
        this.builder = builder ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be cancelled, so one of the builder's buttons is the only way to close
        // it.
        setCancelable(false);
        setContentView(R.layout.gt_dialog);

        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
        LinearLayout viewButton = (LinearLayout) findViewById(R.id.viewButton);

        if(builder.title == null) {
            // A null title falls back to the title_annouce string resource.
            lblTitle.setText(R.string.title_annouce);
        } else {
            lblTitle.setText(builder.title);
        }

        if(builder.message == null) {
            // A null message is turned into an empty string and written back into the builder, so
            // getMessage returns "" afterwards.
            builder.message = "";
        }
        lblMessage.setText(builder.message);

        int count = 0;
        // This is the index of the last button: three buttons give 2, one button gives 0 (no
        // margins at all), and none gives -1 with the loop never running.
        final int totalButton = builder.buttons.size() - 1 ;
        for(final Builder.GTDialogButton buttonInfo : builder.buttons) {

            // Buttons are created with the builder's context rather than the dialog's own.
            Button button = new Button(builder.context);
            button.setBackgroundResource(R.drawable.gt_diablog_button);
            button.setText(buttonInfo.title);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is optional; the dialog is dismissed whether or not an action was
                    // set.
                    if(buttonInfo.action != null) {
                        buttonInfo.action.handle();
                    }
                    GTDialog.this.dismiss();
                }
            });

            // Every button gets weight 1, so all of them take an equal share of the row's space.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1
            );

            // 1px gaps between adjacent buttons
            if(totalButton != 0) {
                // Tracing three buttons: the first gets a right margin of 1 px, the middle one 1
                // px on each side, and the last a left margin of 1 px.
                if(count == 0) {
                    params.setMargins(0, 0, 1, 0);
                } else if(count == totalButton) {
                    params.setMargins(1, 0, 0, 0);
                } else {
                    params.setMargins(1, 0, 1, 0);
                }
            }

            viewButton.addView(button, params);
            count++;
        }
    }

    /**
     * Holds the dialog's content until onCreate reads it; title and message may stay null, and
     * buttons starts empty.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private List<GTDialogButton> buttons;

        public Builder(Context context) {
            this.context = context;
            buttons = new ArrayList<>();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTitle(){
            return this.title;
        }

        public String getMessage(){
            return this.message;
        }

        /**
         * Each call appends another button, so calling it twice gives two buttons in call order,
         * even with identical titles.
         */
        public void setPositiveButton(String title, GTDialogAction action) {
            GTDialogButton button = new GTDialogButton(title, action);
            buttons.add(button);
        }

        /**
         * Pairs a button label with the action run before the dialog dismisses.
         */
        private class GTDialogButton {

            public String title;
            public GTDialogAction action;

            public GTDialogButton(String title, GTDialogAction action) {
                this.title = title;
                this.action = action;
            }
        }
    }

    public interface GTDialogAction {
        public void handle();
    }
}
