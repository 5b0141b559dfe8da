/*
 * Builds a raster image command in which every pixel bit is set, so printing it gives a solid
 * block.
 */
package com.bradavia.jjh.utils;

import java.util.Arrays;

/**
 * ESC/POS 打印数据
 */
public class BytesUtil {

    /**
     * 黑块（光栅位图 GS v 0）：h 点高，w 点宽（w 按 8 点一字节向上取整）
     */
    public static byte[] initBlackBlock(int h, int w) {
        // Example: w = 10, h = 3 gives wb = 2 bytes per row and 8 + 6 = 14 bytes; each size is
        // stored low byte first.
        int wb = (w + 7) / 8;
        byte[] data = new byte[8 + wb * h];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (wb % 256);
        data[5] = (byte) (wb / 256);
        data[6] = (byte) (h % 256);
        data[7] = (byte) (h / 256);
        Arrays.fill(data, 8, data.length, (byte) 0xFF);
        return data;
    }
}
