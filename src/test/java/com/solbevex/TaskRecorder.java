/*
 * Records each user and error that TaskApi reports to this listener, in arrival order, and ignores
 * clicks. signIn registers a fresh recorder, starts auth, waits for the first user, and removes
 * the recorder in finally even if the wait throws.
 */
package com.solbevex;

import android.view.View;

import com.mitano.weather.cn.TestSupport;
import com.solbevex.model.User;
import com.solbevex.task.api.TaskApi;
import com.solbevex.task.api.TaskListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TaskRecorder implements TaskListener {
    final List<User> users = new ArrayList<>();
    final List<String> errors = new ArrayList<>();

    @Override public void onTaskAuth(User user) { users.add(user); }
    /**
     * Kept as code, a space, then the message, so a test can check the code by its prefix.
     */
    @Override public void onTaskError(int code, String msg) { errors.add(code + " " + msg); }
    @Override public void onTaskClick(View view, JSONObject data) { }

    static User signIn(String appToken) {
        TaskRecorder recorder = new TaskRecorder();
        TaskApi.add(recorder);
        try {
            TaskApi.auth(appToken);
            TestSupport.await(() -> !recorder.users.isEmpty());
            return recorder.users.get(0);
        } finally {
            TaskApi.remove(recorder);
        }
    }
}
