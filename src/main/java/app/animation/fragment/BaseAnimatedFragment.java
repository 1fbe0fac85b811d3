/*
 * Declares an abstract base type that extends z_2 and adds no members.
 */
package app.animation.fragment;

import androidx.fragment.app.z_2;

@SuppressWarnings("unused")
public abstract class BaseAnimatedFragment extends z_2 {

}
