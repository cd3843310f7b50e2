package com.fenrelia.voice;

import java.io.IOException;
import java.io.InputStream;

public class AmrInputStream8 extends InputStream {
    public AmrInputStream8(InputStream in) {
    }

    @Override
    public int read() throws IOException {
        return -1;
    }
}
