/*
 * Base for the app's network tasks. It stores the listener, context and task type, and can show a
 * cancellable progress dialog before the work starts. After the work, it reports the task type and
 * result to the listener and closes the dialog. Subclasses implement doInBackground, send requests
 * with the static client and return FAIL, SUCCESS or CANCEL. setShowProgressDialog and
 * setProgressMessage must be called before execute, because onPreExecute reads them.
 */
package cn.sh.sis.globaleyes.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import cn.sh.sis.globaleyes.client.NetWorkClient;

public abstract class CommonAsyncTask extends AsyncTask<Object, Integer, Integer> {
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
    public static final String SUCCESS_STRING = "1";
    public static final String FAIL_STRING = "0";

    /**
     * True from construction until onPostExecute runs. A cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so after cancellation this stays true.
     */
    private boolean isExcuting = false;
    /**
     * Static and replaced by each constructor, so all tasks use the client made by the most
     * recently constructed task.
     */
    protected static NetWorkClient client;
    protected AsyncUpdate asyncUpdate;
    protected Context context;
    private int asyncUpdateType = AsyncUpdateType.NONE;
    private ProgressDialog mDialog;
    private boolean isShowProgressDialog = false;
    private String progressMessage = "正在加载数据,请稍候...";

    public CommonAsyncTask(AsyncUpdate asyncUpdate, Context context, int asyncUpdateType) {
        this.asyncUpdate = asyncUpdate;
        this.context = context;
        this.asyncUpdateType = asyncUpdateType;
        this.isExcuting = true;
        synchronized (CommonAsyncTask.this) {
            client = new NetWorkClient();
        }
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        this.isExcuting = false;
        if (asyncUpdate != null) {
            // The listener is told before the dialog closes; result is the Integer that
            // doInBackground returned.
            asyncUpdate.updateViews(asyncUpdateType, result);
        }
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // With the flag off, as it is by default, no dialog is created and mDialog stays null,
        // which the null check in onPostExecute allows for.
        if (isShowProgressDialog) {
            try {
                if (context != null) {
                    mDialog = new ProgressDialog(context);
                    mDialog.setMessage(progressMessage);
                    mDialog.setCancelable(true);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog cancels the task. If the work has not
                            // finished, onPostExecute is skipped and the listener is not called.
                            CommonAsyncTask.this.cancel(true);
                        }
                    });
                    mDialog.show();
                } else {
                    Log.e("MusicLogicCtrl", "context is null....");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPreExecute();
    }

    public boolean isShowProgressDialog() {
        return isShowProgressDialog;
    }

    public void setShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
    }

    public boolean isExcuting() {
        return isExcuting;
    }
}
