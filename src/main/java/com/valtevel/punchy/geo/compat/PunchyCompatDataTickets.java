/*
 * Holds the GeckoLib data ticket under which a render state stores its PunchyPerBoneRenderTasks,
 * keyed by the id punchy:per_bone_tasks.
 */
package com.valtevel.punchy.geo.compat;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class PunchyCompatDataTickets {

    private PunchyCompatDataTickets() {
    }

    public static final DataTicket<PunchyPerBoneRenderTasks> PER_BONE_TASKS =
            DataTicket.create("punchy:per_bone_tasks", PunchyPerBoneRenderTasks.class);
}
