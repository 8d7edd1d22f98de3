// Stand-in for Google Play Games (sign-in, cloud saves, achievements, leaderboard): the session
// comes from NoGameServiceClient, snapshots are files in the local folder "snapshots", and the
// achievements and scores are only kept and logged. Like the real service, it answers a fetch or
// a load later, on the render thread, not inside the call.
package com.pelratro.word4.stubs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Array as GdxArray
import de.golfgl.gdxgamesvcs.NoGameServiceClient
import de.golfgl.gdxgamesvcs.gamestate.IFetchGameStatesListResponseListener
import de.golfgl.gdxgamesvcs.gamestate.ILoadGameStateResponseListener
import de.golfgl.gdxgamesvcs.gamestate.ISaveGameStateResponseListener

class GameServiceStub : NoGameServiceClient() {
    val achievements = LinkedHashSet<String>()
    val scores = HashMap<String, Long>()
    private val snapshots get() = Gdx.files.local("snapshots")

    override fun saveGameState(fileId: String, gameState: ByteArray, progressValue: Long, listener: ISaveGameStateResponseListener?) {
        snapshots.child(fileId).writeBytes(gameState, false)
        listener?.onGameStateSaved(true, null)
    }

    override fun fetchGameStates(callback: IFetchGameStatesListResponseListener): Boolean {
        val ids = snapshots.list().sortedByDescending { it.lastModified() }.map { it.name() }
        Gdx.app.postRunnable { callback.onFetchGameStatesListResponse(GdxArray(ids.toTypedArray())) }
        return true
    }

    override fun loadGameState(fileId: String, listener: ILoadGameStateResponseListener) {
        val snapshot = snapshots.child(fileId)
        val data = if (snapshot.exists()) snapshot.readBytes() else null
        Gdx.app.postRunnable { listener.gsGameStateLoaded(data) }
    }

    override fun unlockAchievement(achievementId: String): Boolean {
        achievements.add(achievementId)
        log("achievement unlocked: $achievementId")
        return true
    }

    override fun submitToLeaderboard(leaderboardId: String, score: Long, tag: String?): Boolean {
        scores[leaderboardId] = score
        log("score $score submitted to $leaderboardId")
        return true
    }

    override fun showAchievements() = log("achievements: $achievements")

    override fun showLeaderboards(leaderBoardId: String?) = log("leaderboard $leaderBoardId: ${scores[leaderBoardId]}")

    private fun log(str: String) = Gdx.app.log("eox", "GameServiceStub->\n\t$str")
}
