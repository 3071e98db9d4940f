/*
 * Binds a phone number to the account in two steps. getCode asks the server to send a verification
 * code to the typed phone, and on success showWaitTime runs a countdown on the get-code button.
 * postCode then sends the phone and the entered code, and closes the screen when the server
 * accepts them. The countdown state (s, timer and mHandler) is shared by showWaitTime's timer task
 * and onDestroy, which cancels the timer.
 */
package net.duohuo.magapp.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;

public class UserPhoneEditActivity extends MagBaseActivity {

    @InjectView(id = R.id.phone)
    EditText phoneV;
    @InjectView(id = R.id.code)
    EditText codeV;

    @InjectView(click = "getCode", id = R.id.getcode)
    TextView getCodeV;

    @InjectView(click = "postCode", id = R.id.submit)
    View submitV;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_phone_edit);
        this.setTitle("绑定手机号");
    }

    public void getCode() {
        // The phone is sent exactly as typed, together with the fixed type and limitsec values. A
        // success reply starts the countdown; a failure shows the server's message.
        DhNet net = new DhNet("http://app.sample-portal.example/s_index_mobilecode");
        net.addParam("phone", phoneV.getText().toString());
        net.addParam("type", "6");
        net.addParam("limitsec", "300");
        net.doGet(true, "发送验证码中", new NetTask(getActivity()) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    showWaitTime();
                } else {
                    showToast(response.getMsg());
                }
            }

        });
    }

    public void showWaitTime() {
        // The tag "0" marks the button as counting down, and it goes back to "1" when the count
        // reaches zero.
        getCodeV.setTag("0");
        timer = new Timer();
        getCodeV.setTextColor(getResources().getColor(R.color.grey_light));
        // The Timer ticks on its own thread, first after one second and then every second. Each
        // tick posts to mHandler so that the button is only changed on the thread that created the
        // handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Worked count: the first tick shows 60 and s becomes 59. The sixtieth
                        // tick shows 1 and drops s to 0, which resets the button, so the wait
                        // lasts about 60 seconds.
                        getCodeV.setText(Html.fromHtml("<font color='#F45555'>" + s + "</font>s后重新获取"));
                        s--;
                        if (s == 0) {
                            // Restoring 60 lets the next successful request count down from the
                            // full value again.
                            s = 60;
                            getCodeV.setTextColor(getResources().getColor(R.color.link));
                            getCodeV.setText("重新获取");
                            getCodeV.setTag("1");
                            // The null check covers a runnable that was already posted when
                            // onDestroy cancelled and cleared the timer.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);

    }

    /**
     * Seconds left in the countdown. It is read and decremented only inside the posted runnables.
     */
    int s = 60; // 时间计数

    Timer timer;

    /**
     * This handler is created together with the activity, so runnables posted to it run on the
     * activity's main thread.
     */
    Handler mHandler = new Handler();

    public void postCode() {
        // The phone and code are sent with no local check. Success shows a toast and closes this
        // screen; failure keeps the screen open and shows the server's message.
        DhNet net = new DhNet("http://app.sample-portal.example/s_index_bindphone");
        net.addParam("phone", phoneV.getText().toString());
        net.addParam("mobilecode", codeV.getText().toString());
        net.doPost(new NetTask(getActivity()) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    showToast("绑定成功");
                    finish();
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the countdown ends with the screen
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
