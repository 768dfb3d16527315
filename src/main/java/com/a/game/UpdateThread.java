/*
 * Calls GameCanvas.loadNextStep on its own thread until loadStep reaches 100, printing any
 * exception.
 */
package com.a.game;

final class UpdateThread extends Thread {
    @Override
    public final void run() {
        try {
            while (GameCanvas.loadStep < 100) {
                GameCanvas.loadNextStep();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
