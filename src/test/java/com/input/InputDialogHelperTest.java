package com.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenrelia.UnityTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputDialogHelperTest extends UnityTestBase {

    @Test
    public void showEditBoxSendsEditedTextAndHidesOnResume() throws Exception {
        call(42, "{\"value\":\"hello\"}");
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        ViewGroup root = (ViewGroup) box.findViewById(android.R.id.content);
        ViewGroup row = (ViewGroup) root.getChildAt(0);
        EditText edit = (EditText) row.getChildAt(0);
        assertEquals("hello", edit.getText().toString());
        edit.setText("hello world");
        ((Button) row.getChildAt(1)).performClick();
        idle();
        assertEquals("hello world", sent(10019).getString("value"));
        assertFalse(box.isShowing());

        call(42, "{\"value\":\"again\"}");
        box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        controller.pause().resume();
        idle();
        assertFalse(box.isShowing());
    }
}
