package com.zennedex.therappylib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zennedex.languagetherapy.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EmailUtilsTest {

    @Test
    public void resultsEmailCarriesRecipientSubjectAndBody() {
        Intent intent = new EmailUtils().sendEmailResults("therapist@mail.example", "Score 80%", "Results");

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[]{"therapist@mail.example"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Results", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Score 80%", intent.getStringExtra(Intent.EXTRA_TEXT));
        // No address set in the settings: the user types one in the mail app.
        assertFalse(new EmailUtils().sendEmailResults(null, "b", "s").hasExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void attachmentIsAFileProviderUriWithAReadGrant() throws Exception {
        Context context = AppStart.launch();
        File records = new File(context.getFilesDir(), "records");
        records.mkdirs();
        File zip = new File(records, "recordings.zip");
        zip.createNewFile();

        Intent intent = new EmailUtils().sendEmailWithAttachment("therapist@mail.example", "Score 80%",
                "Results", zip, context);

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("Results", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("languagelite.FileProviders", uri.getAuthority());
        assertEquals("/records/recordings.zip", uri.getPath());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
