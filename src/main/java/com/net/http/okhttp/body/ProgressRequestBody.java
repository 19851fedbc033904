/*
 * Wraps another OkHttp request body so its upload reports progress. Type and length come from the
 * wrapped body, and writeTo routes its bytes through a counting sink that tells the listener the
 * running total and the length after each forwarded write. Each writeTo makes a new counting sink,
 * so a repeated write counts again from zero.
 */
package com.net.http.okhttp.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    //实际的待包装请求体
    protected RequestBody delegate;
    //进度回调接口
    protected ProgressListener listener;
    //包装完成的BufferedSink
    protected CountingSink countingSink;

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // -1 marks an unknown length and is also returned when the wrapped body throws, so in both
        // cases the listener gets -1 as its total.
        long contentLength = -1;
        try {
            contentLength = delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        //开始包装
        countingSink = new CountingSink(sink);
        // The buffer sits above the counting sink, so the count grows per chunk the buffer emits
        // rather than per small write of the wrapped body.
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        //写入
        delegate.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }


    /**
     * 统计写入字节数的Sink
     */
    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            bytesWritten += byteCount; //这里便是实现进度的地方，按写的进度回调

            // The length is asked of the wrapped body once per chunk; a 10000-byte body emitted as
            // 8192 and 1808 bytes reports (8192, 10000) and then (10000, 10000).
            listener.onProgress(bytesWritten, contentLength());
        }
    }


    /**
     * 进度回调接口
     */
    public interface ProgressListener {
        /**
         * 回调进度接口
         *
         * @param num      当前写入字节数
         * @param totalNum 总计字节 contentLength()
         */
        void onProgress(long num, long totalNum);
    }

}
