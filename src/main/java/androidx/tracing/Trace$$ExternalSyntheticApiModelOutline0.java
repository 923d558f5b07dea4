/*
 * Static forwarders that call Android framework members on objects passed in: getting the
 * application or context of job services, finishing jobs, starting a foreground service with a
 * type, and setting a window's cutout mode and an editor's content MIME types. The class holds no
 * state, and each method does only its one call or assignment.
 */
package androidx.tracing;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Application m(SystemJobService systemJobService) {
        return systemJobService.getApplication();
    }

    /**
     * Named m_2 because it takes the same single SystemJobService argument as the m above, and
     * Java overloads cannot differ by return type alone.
     */
    public static Context m_2(SystemJobService systemJobService) {
        return systemJobService.getApplicationContext();
    }

    public static Context m(JobInfoSchedulerService jobInfoSchedulerService) {
        return jobInfoSchedulerService.getApplicationContext();
    }

    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    public static void m(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }

    /**
     * The boolean is passed as jobFinished's reschedule flag.
     */
    public static void m(SystemJobService systemJobService, JobParameters jobParameters, boolean z) {
        systemJobService.jobFinished(jobParameters, z);
    }

    /**
     * This is the three-argument startForeground: i is the notification id and i2 the foreground
     * service type.
     */
    public static void m(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        systemForegroundService.startForeground(i, notification, i2);
    }

    public static void m(JobInfoSchedulerService jobInfoSchedulerService, JobParameters jobParameters, boolean z) {
        jobInfoSchedulerService.jobFinished(jobParameters, z);
    }
}
