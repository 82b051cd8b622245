package com.dranetec.lib.internal.common.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip rule that the S3 upload's answers rest on.
 */
public class GzipTest {

    @Test
    public void decompressedTextKeepsCharactersSplitAcrossChunks() throws Exception {
        // 3-byte characters: the 32-byte reads split the 11th of them.
        String text = "€".repeat(20);
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(text, HTTPS3UploadPostRequest.getDecompressed(compressed.toByteArray()));
    }
}
