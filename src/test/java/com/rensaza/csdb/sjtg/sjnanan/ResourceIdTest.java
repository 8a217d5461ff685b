package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every id that aapt gives the resources equals the one the hand-kept R.java holds. */
public class ResourceIdTest {

    @Test
    public void aaptIdsEqualTheHandKeptOnes() throws Exception {
        String generated = new String(Files.readAllBytes(
                Paths.get("target/aapt-r/com/rensaza/csdb/sjtg/sjnanan/R.java")), StandardCharsets.UTF_8);
        Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(generated);
        int checked = 0;
        while (type.find()) {
            if (type.group(1).equals("styleable")) {
                continue;
            }
            Class<?> handKept = Class.forName("com.rensaza.csdb.sjtg.sjnanan.R$" + type.group(1));
            Matcher id = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (id.find()) {
                assertEquals(type.group(1) + "." + id.group(1), Integer.decode(id.group(2)).intValue(),
                        handKept.getField(id.group(1)).getInt(null));
                checked++;
            }
        }
        assertTrue(checked > 400);
    }
}
