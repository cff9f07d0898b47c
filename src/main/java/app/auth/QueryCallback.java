package app.auth;

/** What the WeChat pay "done?" dialog does when the user says the pay is done: query the result. */
interface QueryCallback {
    void onConfirm();
}
