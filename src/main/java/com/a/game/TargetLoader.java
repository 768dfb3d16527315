package com.a.game;

/**
 * Produces the level actors that are not created with the level. A record whose create flag is
 * clear (SceneLayer only logs it) is brought in when an actor naming it in its target column
 * (record [5]) comes into view: requestTarget hands that actor over while backBuffer is null,
 * backBuffer then holds the record until the next tick creates the actor in its own slot.
 */
public final class TargetLoader {
    /** The record waiting to be produced; null while idle. */
    public short[] backBuffer;
    private int targetSlot;
    /** The level's records, kept from SceneLayer before init drops them. */
    private short[][] records;

    public final void assignTarget(Actor actor) {
        // The trigger fires once the camera reaches the actor that carries it.
        if (actor.y < GameCanvas.viewBounds[1] || actor.y > GameCanvas.viewBounds[3]) {
            return;
        }
        short id = actor.targetId;
        actor.targetId = -1;
        // targetId is cleared first, so each actor triggers at most once, even when it is skipped
        // here. It is skipped when no records are set, when the id is past the table, or when the
        // slot is already filled.
        if (records == null || id >= records.length || GameCanvas.actors[id] != null) {
            return;
        }
        // This overwrites any record still waiting, so only the last trigger before update is
        // produced.
        targetSlot = id;
        backBuffer = records[id];
    }

    /** Creates the waiting actor; called once per level tick. */
    public final void update() {
        if (backBuffer != null) {
            Actor actor = GameCanvas.createActorByType(backBuffer[0]);
            actor.initFrom(backBuffer);
            GameCanvas.actors[targetSlot] = actor;
            // Cleared once the actor is placed, so each record is produced once per trigger.
            backBuffer = null;
        }
    }

    /**
     * Any record still waiting from the previous level is dropped.
     */
    public final void reset(short[][] levelRecords) {
        records = levelRecords;
        backBuffer = null;
    }
}
