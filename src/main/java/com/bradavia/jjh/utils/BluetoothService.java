/*
 * Keeps one RFCOMM connection to a Bluetooth device, opened on a background thread, and writes raw
 * bytes to it. Each state change is sent to the handler. connect, stop, write, getState and the
 * connect thread's publish step all lock the same instance monitor. connectGeneration lets a
 * connect attempt that was overtaken by a later connect or stop close its own socket without
 * changing the state. A failed write closes the connection and reports STATE_NONE, so the caller
 * must call connect again.
 */
package com.bradavia.jjh.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机（SPP）。State changes go to the handler as what = 10 (MESSAGE_STATE_CHANGE),
 * arg1 = state.
 */
public class BluetoothService {
    /**
     * Service UUID that each connect attempt asks the device for.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Message what code; arg1 holds the new state and arg2 is -1.
     */
    private static final int MESSAGE_STATE_CHANGE = 10;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * setState runs on the caller's thread or on the connect thread, so messages are delivered on
     * whatever looper this handler belongs to.
     */
    private final Handler handler;
    private int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream out;
    /**
     * Raised by each connect and stop. Example: connect(A) sets 1, and connect(B) sets 2 before A
     * finishes; A then sees 1 != 2, closes its socket, and B's result stands.
     */
    private int connectGeneration;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Callers already hold the monitor, so the state and its message stay in step.
     */
    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * 连接打印机（在新线程中），之前的连接先关闭
     */
    public synchronized void connect(final BluetoothDevice device) {
        // The previous socket is released before a new attempt begins.
        close();
        final int generation = ++connectGeneration;
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until connected or failed; it runs outside the lock so getState,
                    // write and stop are not held up.
                    s.connect();
                    synchronized (BluetoothService.this) {
                        if (generation != connectGeneration) {
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                            return;
                        }
                        socket = s;
                        out = s.getOutputStream();
                        setState(STATE_CONNECTED);
                    }
                } catch (IOException | SecurityException e) {
                    LogUtils.i("haha", "蓝牙连接失败 " + e);
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    synchronized (BluetoothService.this) {
                        // Only the latest attempt reports failure, so a stale failure cannot
                        // override a newer connection's state.
                        if (generation == connectGeneration) {
                            setState(STATE_NONE);
                        }
                    }
                }
            }
        }).start();
    }

    public synchronized void stop() {
        // Any attempt still in flight will see a newer generation and discard its socket.
        connectGeneration++;
        close();
        setState(STATE_NONE);
    }

    /**
     * Callers hold the monitor; the fields are cleared even when socket.close throws.
     */
    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    /**
     * 发送数据；未连接时不发送
     */
    public synchronized void write(byte[] data) {
        // Data sent while not connected is dropped without any notice.
        if (state != STATE_CONNECTED || out == null) {
            return;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            LogUtils.i("haha", "蓝牙打印失败 " + e);
            // After a failed write, later writes are dropped until connect succeeds again.
            close();
            setState(STATE_NONE);
        }
    }

    /**
     * 字号：0 正常，1 倍高倍宽（GS ! n）
     */
    public void printSize(int size) {
        // size 1 sends 0x11, and any other value sends 0x00.
        write(new byte[]{0x1D, 0x21, (byte) (size == 1 ? 0x11 : 0x00)});
    }

    /**
     * 对齐（ESC a n）
     */
    public void printLeft() {
        write(new byte[]{0x1B, 0x61, 0x00});
    }

    public void printCenter() {
        write(new byte[]{0x1B, 0x61, 0x01});
    }

    public void printRight() {
        write(new byte[]{0x1B, 0x61, 0x02});
    }
}
