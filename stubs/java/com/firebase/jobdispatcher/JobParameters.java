/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * serves here. Only the members the app calls, plus what they need to work.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * What a {@link JobService} is told about the job it runs.
 */
public interface JobParameters {

    /** @return the extras given to {@link Job.Builder#setExtras(Bundle)} */
    Bundle getExtras();

    /** @return the job's tag */
    String getTag();
}
