/*
 * Builds a new file from an old file and a bsdiff patch, entirely in memory. patch reads both
 * files, checks the 32-byte header and opens the gzip-compressed control, diff and extra blocks.
 * It then walks the control records: the add bytes are diff bytes summed with old bytes, the copy
 * bytes come from the extra block, and the seek moves the old position. The result is written to
 * newApkPath with a return value of 0, and any format or I/O failure returns -1.
 */
package com.belvitec.opensource.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

/**
 * 增量升级:用bsdiff生成的差分包(BSDIFF40格式,控制/差异/额外三段以gzip压缩)由旧安装包合成新安装包
 */
public class PatchUtils {

    /**
     * @return 0成功,-1失败
     */
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        try {
            byte[] oldData = readFile(oldApkPath);
            byte[] patch = readFile(patchPath);
            // The header is an 8-byte magic string followed by the control length, the diff length
            // and the new size, each an 8-byte integer at offsets 8, 16 and 24.
            if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
                return -1;
            }
            long ctrlLen = offtin(patch, 8);
            long diffLen = offtin(patch, 16);
            long newSize = offtin(patch, 24);
            // Rejects negative values, and control plus diff blocks that run past the end of the
            // patch; the extra block takes whatever bytes remain.
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
                return -1;
            }
            DataInputStream ctrl = block(patch, 32, ctrlLen);
            DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
            DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);

            byte[] newData = new byte[(int) newSize];
            // Each control record is three 8-byte integers: add length, copy length and
            // old-position seek.
            byte[] c = new byte[24];
            int oldPos = 0;
            int newPos = 0;
            while (newPos < newSize) {
                ctrl.readFully(c);
                long add = offtin(c, 0);
                long copy = offtin(c, 8);
                long seek = offtin(c, 16);
                // seek may be negative, but add and copy may not, and together they must not run
                // past newSize.
                if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
                    return -1;
                }
                diff.readFully(newData, newPos, (int) add);
                for (int i = 0; i < add; i++) {
                    // A position outside the old file adds nothing, so the diff byte is used on
                    // its own.
                    if (oldPos + i >= 0 && oldPos + i < oldData.length) {
                        // Byte addition wraps modulo 256; for example, diff 0x05 plus old 0xFE
                        // gives 0x03.
                        newData[newPos + i] += oldData[oldPos + i];
                    }
                }
                newPos += add;
                oldPos += add;
                extra.readFully(newData, newPos, (int) copy);
                newPos += copy;
                // With add 100, copy 20 and seek -10, newPos moves forward 120 and oldPos ends 90
                // past where the record started.
                oldPos += seek;
            }
            FileOutputStream out = new FileOutputStream(newApkPath);
            try {
                out.write(newData);
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** bsdiff的8字节整数:小端,最高位为符号 */
    private static long offtin(byte[] buf, int offset) {
        // Sign and magnitude rather than two's complement: bytes 05 00 00 00 00 00 00 80 decode as
        // -5, and with the top byte 00 they decode as 5.
        long y = buf[offset + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (buf[offset + i] & 0xFF);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -y : y;
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        InputStream in = new ByteArrayInputStream(patch, (int) offset, (int) length);
        return new DataInputStream(new GZIPInputStream(in));
    }

    private static byte[] readFile(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(path), "r");
        try {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }
}
