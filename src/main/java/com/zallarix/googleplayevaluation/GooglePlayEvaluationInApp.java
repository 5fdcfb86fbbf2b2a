/*
 * Runs the Play in-app review flow for Unity in two steps. initEvaluationObject creates the
 * ReviewManager, requests a ReviewInfo asynchronously, and reports 0 or -1 to the OnJavaCallBack
 * of the GoogleplayEvaluation object. startEvaluation then launches the review with the stored
 * manager and ReviewInfo. Both static fields are set only in initEvaluationObject, so that method
 * must run first.
 */
package com.zallarix.googleplayevaluation;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class GooglePlayEvaluationInApp {
    private static ReviewManager manager;
    private static ReviewInfo reviewInfo;
    private static final int INIT_SUCCESS = 0;
    private static final int INIT_FAIL = -1;
    private static final int EVALUATION_COMPLETE = 1;

    //初始化对象
    public static void initEvaluationObject() {
        manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                // The ReviewInfo is kept only on success. After a failure it stays at its previous
                // value.
                reviewInfo = task.getResult();
                UnityPlayer.UnitySendMessage("GoogleplayEvaluation","OnJavaCallBack",Integer.toString(INIT_SUCCESS));
            }else{
                UnityPlayer.UnitySendMessage("GoogleplayEvaluation","OnJavaCallBack",Integer.toString(INIT_FAIL));
            }
        });
    }

    //请求评分窗口
    public static void startEvaluation() {
        Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
        flow.addOnCompleteListener(task -> {
            // The value 1 is sent on every completion, because the task's success is not checked.
            UnityPlayer.UnitySendMessage("GoogleplayEvaluation","OnJavaCallBack",Integer.toString(EVALUATION_COMPLETE));});
    }
}
