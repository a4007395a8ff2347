/*
 * Entity that draws frames[frame] and only then moves the index on, so the index is always one
 * step ahead of the frame just shown. gotoAndPlay, stop and setLooping change how later draws
 * advance.
 */
package com.sytera.gdxutils.animation;

import com.sytera.gdxutils.Entity;
import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Frame animation that moves on one frame each time it is drawn while playing. It plays from
 * creation until stopped; without looping it stays on the final frame.
 */
public class AVSpriteAnimation extends Entity {

    private final AVTextureRegion[] frames;
    private int frame = 0;
    private boolean playing = true;
    private boolean looping = true;

    public AVSpriteAnimation(AVTextureRegion[] frames) {
        this.frames = frames;
    }

    @Override
    protected void drawSelf(SpriteBatch batch) {
        AVTextureRegion region = frames[frame];
        batch.draw(region, region.offsetX, region.offsetY);

        if (playing) {
            // At the last index it wraps to 0 when looping and stays put otherwise; with 3 frames,
            // the draws show 0,1,2,0 when looping and 0,1,2,2 when not.
            if (frame < frames.length - 1) {
                frame++;
            } else if (looping) {
                frame = 0;
            }
        }
    }

    public void gotoAndPlay(int frame) {
        this.frame = frame;
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * True once the index reaches the last frame, which happens just before that frame is drawn.
     */
    public boolean onFinalFrame() {
        return frame == frames.length - 1;
    }
}
