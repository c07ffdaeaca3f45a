/*
 * Callback through which a worker thread hands back its finished result, together with the thread
 * that produced it.
 */
package cn.com.selmelin.android.tools.thread;

/**
 * 线程处理完成后回调，交回处理结果
 */
public interface OnEditViewListener<T> {
	void editView(InterruptThread thread, T data);
}
