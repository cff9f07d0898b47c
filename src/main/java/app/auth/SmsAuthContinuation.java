/*
 * Runs on the thread that SmsSentReceiver starts, and resumes the SMS login by calling the base
 * execute for the receiver's task with that task's listener.
 */
package app.auth;

final class SmsAuthContinuation implements Runnable {
    private SmsSentReceiver receiver;

    SmsAuthContinuation(SmsSentReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        this.receiver.task.executeSuper(this.receiver.task.listener);
    }
}
