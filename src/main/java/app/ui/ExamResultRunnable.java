/*
 * Polls the exam result endpoint for one exam id, but only while the exam is open and waiting for
 * the partner. The payload is passed along, and the reply goes to a RequestCallback in mode 2 that
 * also receives this runnable.
 */
package app.ui;

import com.zaltavik.mouta.ExamActivity;

public final class ExamResultRunnable implements Runnable {
    public final ExamActivity exam;
    public final String examId;
    public final String payload;

    public ExamResultRunnable(ExamActivity exam, String examId, String payload) {
        this.exam = exam;
        this.examId = examId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        ExamActivity exam = this.exam;
        // Only poll while the exam is still open and waiting for the partner.
        if (!exam.examEnded && exam.waitingForPartner && !exam.isFinishing()) {
            String str = Api.baseUrl;
            String path = "/exam/result?id=".concat(this.examId);
            RequestCallback callback = new RequestCallback(exam, this, 2);
            Api.get(path, this.payload, callback);
        }
    }
}
