// Stand-in for FlycoAnimation's com.flyco.animation.FlipEnter.FlipVerticalSwingEnter (no registry serves it);
// the app only constructs it, so it carries no animation.
package com.flyco.animation.FlipEnter;

public class FlipVerticalSwingEnter {
}
