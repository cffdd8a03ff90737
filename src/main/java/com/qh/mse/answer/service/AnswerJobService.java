/*
 * Job that starts AnswerMonitorService whenever the scheduler starts or stops it; returning false
 * from both tells JobScheduler no work is pending and no retry is wanted.
 */
package com.qh.mse.answer.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AnswerJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        startService(new Intent(this, AnswerMonitorService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        startService(new Intent(this, AnswerMonitorService.class));
        return false;
    }
}
