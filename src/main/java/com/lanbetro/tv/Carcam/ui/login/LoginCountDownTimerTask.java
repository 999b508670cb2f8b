package com.lanbetro.tv.Carcam.ui.login;

import com.lanbetro.tv.Carcam.common.bean.ReFreshUIMessage;

import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Countdown of the SMS code button, scheduled once a second. Each tick posts a ReFreshUIMessage
 * with the label of the given message and the seconds left as its mode: seconds, seconds - 1, ...
 * 0. After the tick with 0 the task cancels itself.
 */
public class LoginCountDownTimerTask extends TimerTask {

    private int seconds;
    private final String label;

    public LoginCountDownTimerTask(int seconds, ReFreshUIMessage msg) {
        this.seconds = seconds;
        this.label = msg.getLabel();
    }

    @Override
    public void run() {
        if (seconds < 0) {
            cancel();
            return;
        }
        // A fresh message per tick, so a tick still queued for the main thread keeps its own value.
        ReFreshUIMessage message = new ReFreshUIMessage(label);
        message.setMode(seconds);
        EventBus.getDefault().post(message);
        seconds--;
        if (seconds < 0) {
            cancel();
        }
    }
}
