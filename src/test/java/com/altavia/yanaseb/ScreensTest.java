/*
 * Exercises three screens through their views: the keypad search on the main screen, the lists
 * screen, and the cards screen. On the main screen the search result comes from the selected list.
 * The lists screen opens a list's cards, and the cards screen has a variant dialog and a copy to
 * the clipboard. Helpers find keypad buttons by label, type and search a number, press back as key
 * events, and read rows of the shown fragment's RecyclerView. The variant test calls parseList
 * directly to check the numbers one digit away from a prize code, with their wrap-around and
 * value.
 */
package com.altavia.yanaseb;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavia.yanaseb.fragments.CardsFragment;
import com.altavia.yanaseb.fragments.ListFragment;
import com.altavia.yanaseb.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main, lists and cards screens, and the rules they rest on. */
public class ScreensTest extends AppTestBase {

    /**
     * Depth-first search for the first Button whose text equals label. The view with id editText
     * is passed over even when its text matches, and null is returned when nothing matches.
     */
    private static Button key(View view, String label) {
        if (view instanceof Button && view.getId() != R.id.editText && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the number on the keypad, presses search and gives the result dialog's result line. */
    private static String search(MainActivity activity, String number) {
        View screen = shown(activity).getView();
        // Pressed first so the input holds only the digits typed below, as the check after the
        // loop requires.
        key(screen, "مسح").performClick();
        for (char digit : number.toCharArray()) {
            key(screen, String.valueOf(digit)).performClick();
        }
        assertEquals(number, MainFragment.numberInput.getText().toString());
        // A search that opens no result dialog, such as a number of the wrong length, leaves the
        // latest alert unchanged and gives null.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.btn_search).performClick();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        if (result == before) {
            return null;
        }
        assertEquals(activity.listName, ((TextView) result.findViewById(R.id.tv_list)).getText().toString());
        assertEquals(number, ((TextView) result.findViewById(R.id.tv_number)).getText().toString());
        return ((TextView) result.findViewById(R.id.tv_result)).getText().toString();
    }

    private static void back(MainActivity activity) {
        // Both halves of the key press are sent so the activity's key handling sees a complete
        // back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView recycler = shown(activity).getView().findViewById(R.id.recyclerView);
        // Only rows already laid out have a holder; for any other position the lookup gives null
        // and reading itemView throws.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenSearchesTheSelectedListAndShowsTheInterstitialAfterOk() {
        MainActivity activity = launch();
        MainFragment main = (MainFragment) shown(activity);
        assertEquals("إصدار 42", main.listSpinner.getItemAtPosition(0));
        assertEquals("إصدار 41", main.listSpinner.getItemAtPosition(1));
        assertEquals(activity.getString(R.string.won) + " 10000000", search(activity, "482915"));

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the result opens a second dialog, the interstitial, which becomes the latest
        // one shown.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(result, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.listSpinner.setSelection(1);
        idle();
        assertEquals("إصدار 41", activity.listName);
        assertEquals(9, activity.height);
    }

    @Test
    public void searchRulesLengthVariantsAndShorterCodes() {
        MainActivity activity = launch();
        // hight 7: six digits.
        assertNull(search(activity, "48291"));
        assertEquals("تأكد من رقم البطاقة", ShadowToast.getTextOfLatestToast());
        // 582915 is 482915 with its first digit raised by one. It therefore counts as a variant
        // and wins a hundredth of 10000000.
        assertEquals(activity.getString(R.string.won) + " 100000", search(activity, "582915"));
        assertEquals(activity.getString(R.string.won) + " 50000", search(activity, "125307"));
        // A number that matches neither a code nor a variant gives the loss text.
        assertEquals(activity.getString(R.string.loss), search(activity, "000000"));
        // hight 9: five digits.
        ((MainFragment) shown(activity)).listSpinner.setSelection(1);
        idle();
        // Under hight 9, a six-digit number is rejected just as the short one was before.
        assertNull(search(activity, "351240"));
        assertEquals(activity.getString(R.string.won) + " 20000", search(activity, "44718"));
    }

    @Test
    public void variantsWrapAtTheEndsOfTheDigitsAndOfHight() {
        MainActivity activity = launch();
        // A one-list body with hight 7 and prices 300 and 500, parsed without the server.
        activity.parseList("[{\"version\": 1, \"name\": \"n\", \"hight\": 7, \"arr\": [{\"num\": \"790015\", \"price\": 300}, {\"num\": \"012345\", \"price\": 500}]}]", 0);
        // Each code gives two variants per digit, left to right: the digit plus one, then minus
        // one. Later digits wrap within 0 to 9, so 0 gives 1 and 9, and 9 gives 0 and 8. The first
        // digit wraps within 0 to hight, so 7 gives 0 and 6, and the 0 of 012345 gives 1 and 7.
        String[] expected = {"090015", "690015", "700015", "780015", "791015", "799015",
                "790115", "790915", "790025", "790005", "790016", "790014", "112345", "712345"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], activity.variantItems.get(i).getCode());
        }
        // A variant's value is its code's price divided by 100, so 300 gives 3 and 500 gives 5.
        assertEquals(3L, (long) activity.variantItems.get(0).getValue());
        assertEquals(5L, (long) activity.variantItems.get(12).getValue());
        // Two six-digit codes with twelve variants each make 24.
        assertEquals(24, activity.variantItems.size());
    }

    @Test
    public void listsScreenOpensTheTappedListAndBackGoesToMain() {
        MainActivity activity = launch();
        activity.navigateTo(R.id.nav_lists);
        idle();
        assertTrue(shown(activity) instanceof ListFragment);
        assertEquals("إصدار 42", text(row(activity, 0), R.id.list_name));
        assertEquals("42", text(row(activity, 0), R.id.list_number));
        assertEquals("41", text(row(activity, 1), R.id.list_number));

        // Row 1 is list 41; tapping it shows that list's cards and titles the screen after it.
        row(activity, 1).performClick();
        idle();
        assertTrue(shown(activity) instanceof CardsFragment);
        assertEquals("إصدار 41", activity.getTitle().toString());
        assertEquals("35124", activity.listItems.get(0).getCode());

        // Back from the lists screen goes to the main screen, not to the cards shown before.
        activity.navigateTo(R.id.nav_lists);
        idle();
        back(activity);
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void cardsScreenShowsVariantsCopiesCodesAndBackGoesToLists() {
        MainActivity activity = launch();
        activity.navigateTo(R.id.nav_lists);
        idle();
        row(activity, 1).performClick();
        idle();
        assertEquals("35124", text(row(activity, 0), R.id.card_name));
        assertEquals("5000000", text(row(activity, 0), R.id.card_number));

        // Tapping a card opens a dialog of its variants: five digits with two variants each give
        // 10 rows.
        row(activity, 0).performClick();
        AlertDialog variants = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg3) + " 35124", ((TextView) variants.findViewById(R.id.tv_tard)).getText().toString());
        assertEquals(10, ((RecyclerView) variants.findViewById(R.id.rey1)).getAdapter().getItemCount());
        // Row 3 opens no new dialog, so the variants dialog is still the latest.
        row(activity, 3).performClick();
        assertSame(variants, ShadowAlertDialog.getLatestAlertDialog());

        // A long press on textView3 copies the list as text. First comes a w2 heading with each
        // five-digit code, then w1 padded by two spaces, then the price, one per line. After a
        // blank line comes a w3 heading with the shorter codes 718 and 43 in the same form.
        shown(activity).getView().findViewById(R.id.textView3).performLongClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        String w1 = "  " + activity.getString(R.string.w1) + "  ";
        assertEquals(activity.getString(R.string.w2) + "\n35124" + w1 + "5000000\n90817" + w1 + "1000000\n06452" + w1 + "500000\n"
                + "\n" + activity.getString(R.string.w3) + "\n718" + w1 + "20000\n43" + w1 + "2000\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        back(activity);
        assertTrue(shown(activity) instanceof ListFragment);
    }
}
