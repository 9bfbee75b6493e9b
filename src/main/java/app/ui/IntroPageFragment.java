/*
 * Supplies one page of an intro pager: onCreateView turns pageIndex into a layout, with indices 0
 * through 6 each picking a fixed intro layout and every other index, including the -1 set by the
 * no-argument constructor, producing the closing page. Only that closing page wires a button,
 * whose clicks go to ModeClickListener in mode 2 with this fragment as its target. The fields are
 * set once at construction, and the inflated root is kept in view.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

import app.ui.misc.ModeClickListener;

public final class IntroPageFragment extends Fragment {
    public final FrameLayout layout;
    public final int pageIndex;
    public final Context context;
    public final GlobalVariable globals;
    public final MainActivity activity;
    public View view;

    /**
     * Used only when the FragmentManager re-creates a saved page; setupPager then builds new pages,
     * so this one carries no activity and shows the closing layout.
     */
    public IntroPageFragment() {
        this.pageIndex = -1;
        this.context = null;
        this.activity = null;
        this.layout = null;
        this.globals = null;
    }

    public IntroPageFragment(int _pageIndex
    		, Context _context
    		, MainActivity _activity
    		, FrameLayout _layout) {
        this.pageIndex = _pageIndex;
        this.context = _context;
        this.activity = _activity;
        this.layout = _layout;
        // Requires a non-null context whose application object is a GlobalVariable; otherwise this
        // cast throws.
        this.globals = (GlobalVariable)_context.getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewID starts as the page index and is then overwritten with a layout resource id, so
        // pageIndex 3 ends up as R.layout.intro_023.
        int viewID = this.pageIndex;
        if (viewID == 0) {
            viewID = R.layout.intro_01;
        } else if (viewID == 1) {
            viewID = R.layout.intro_021;
        } else if (viewID == 2) {
            viewID = R.layout.intro_022;
        } else if (viewID == 3) {
            viewID = R.layout.intro_023;
        } else if (viewID == 4) {
            viewID = R.layout.intro_031;
        } else if (viewID == 5) {
            viewID = R.layout.intro_032;
        } else if (viewID == 6) {
            viewID = R.layout.intro_04;
        } else {
            // last page carries the close button
            this.view = inflater.inflate(R.layout.intro_05, container, false);
            ((Button)this.view.findViewById(R.id.button_intro_close)).setOnClickListener(new ModeClickListener(2, this));
         return (ViewGroup)this.view;
        }

        // Only the seven mapped indices reach this line; the closing page has already returned.
        this.view = inflater.inflate(viewID, container, false);
        return (ViewGroup)this.view;
    }
    
}
