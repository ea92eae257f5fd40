// Stand-in for FlycoAnimation's com.flyco.animation.FadeExit.FadeExit (no registry serves it);
// the app only constructs it, so it carries no animation.
package com.flyco.animation.FadeExit;

public class FadeExit {
}
