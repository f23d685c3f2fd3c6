/*
 * Advances the fragment's scanning arc by one on the UI thread. It then reposts the fragment's
 * progressTask on the handler, with a delay that grows as the arc nears the end. No further tick
 * is posted once the arc reaches 99.
 */
package com.renrelin.charge;

class ProgressTickRunnable implements Runnable{
        final ProgressTimerTask timerTask;
        ProgressTickRunnable(ProgressTimerTask timerTask){
            this.timerTask = timerTask;
        }

        @Override
        public void run() {
            // increase progress
            timerTask.fragment.arcProgress.setProgress(timerTask.fragment.arcProgress.getProgress()+1);
            // add more delay when reaching specific positions
            if( timerTask.fragment.arcProgress.getProgress() < 99)
            {
                // The delay is progress plus 50 ms below 90 (at 40: 90 ms), plus 200 ms from 90 to
                // 94 (at 92: 292 ms), and plus 1000 ms from 95 to 98 (at 97: 1097 ms). At 99
                // nothing is posted, so the chain stops.
                if( timerTask.fragment.arcProgress.getProgress() >= 90 && timerTask.fragment.arcProgress.getProgress() < 95)
                    timerTask.handler.postDelayed(timerTask.fragment.progressTask, timerTask.fragment.arcProgress.getProgress()+200);
                else if( timerTask.fragment.arcProgress.getProgress() >= 95)
                    timerTask.handler.postDelayed(timerTask.fragment.progressTask, timerTask.fragment.arcProgress.getProgress()+1000);
                else
                    timerTask.handler.postDelayed(timerTask.fragment.progressTask, timerTask.fragment.arcProgress.getProgress()+50);
            }
        }

    }
