// Stand-in for Minecraft's PlayerChunkSender: chunk batches are not sent here; it only records the client's
// acknowledged rate.
package net.minecraft.server.network;

public class PlayerChunkSender {
    private float desiredChunksPerTick;

    public void onChunkBatchReceivedByClient(float chunksPerTick) {
        desiredChunksPerTick = chunksPerTick;
    }

    public float desiredChunksPerTick() {
        return desiredChunksPerTick;
    }
}
