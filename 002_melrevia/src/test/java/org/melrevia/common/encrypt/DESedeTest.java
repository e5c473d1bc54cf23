/*
 * Encrypts and decrypts strings with DESede under a text key. It checks that the same input gives
 * the same ciphertext, that decrypt reverses encrypt exactly, and that only the first 24 bytes of
 * the key matter.
 */
package org.melrevia.common.encrypt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

/**
 * DESede with keys cut or zero-padded to 24 bytes.
 */
class DESedeTest {

    @Test
    void decryptReversesEncrypt() {
        String secret = DESede.encrypt("明文 plain text", "short key");
        assertThat(secret).isEqualTo(DESede.encrypt("明文 plain text", "short key")).isNotEqualTo("明文 plain text");
        assertThat(DESede.decrypt(secret, "short key")).isEqualTo("明文 plain text");

        // only the first 24 bytes of a key count
        String longKey = "0123456789abcdefghijklmn";
        assertThat(DESede.decrypt(DESede.encrypt("x", longKey + "tail"), longKey + "other")).isEqualTo("x");
        // A string that is no ciphertext under this key makes decrypt throw rather than return
        // text.
        assertThatThrownBy(() -> DESede.decrypt("bm90IGEgY2lwaGVy", "short key")).isInstanceOf(RuntimeException.class);
    }
}
