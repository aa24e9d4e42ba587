/*
 * Lazily created singleton holding one float image view. createFloat adds an ImageView over the
 * activity's content, and removeFloat detaches it and clears the reference. Each createFloat must
 * be followed by removeFloat before the next: a second create overwrites the reference, leaving
 * the first view on screen where removeFloat cannot reach it.
 */
package com.zalvitro.sdk.floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvitro.sdk.Util.ResId;

/**
 * The float ball shown over the game while a user is logged in.
 */
public class FloatPresentImpl
{
    private static FloatPresentImpl s_instance = null;
    private ImageView m_floatView = null;

    public static FloatPresentImpl getInstance()
    {
        if (null == s_instance)
            s_instance = new FloatPresentImpl();
        return s_instance;
    }

    public void createFloat(Activity activity)
    {
        m_floatView = new ImageView(activity);
        m_floatView.setImageResource(ResId.getResId("drawable", "xygame_float"));
        // Gravity.START | CENTER_VERTICAL places it at the left edge (the right in right-to-left
        // layouts), vertically centred.
        activity.addContentView(m_floatView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void removeFloat()
    {
        // Leaves the view hierarchy alone when no float exists or it is already detached; the
        // reference is cleared either way.
        if (m_floatView != null && m_floatView.getParent() != null)
            ((ViewGroup) m_floatView.getParent()).removeView(m_floatView);
        m_floatView = null;
    }
}
