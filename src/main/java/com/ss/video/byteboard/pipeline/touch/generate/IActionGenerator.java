/*
 * Turns the touch stream of one edit type into action events. generate returns null when a touch
 * yields nothing; destroy returns what is still pending when the tool is switched away.
 */
package com.ss.video.byteboard.pipeline.touch.generate;

import android.view.MotionEvent;
import android.view.View;

import com.ss.video.byteboard.model.event.ActionsNodeEvent;

import java.util.HashMap;

public interface IActionGenerator {

    ActionsNodeEvent generate(View view, MotionEvent event, HashMap<String, String> shapes);

    ActionsNodeEvent destroy();
}
