package metronome

import io.reactivex.Flowable
import time.TimeInterval

/** A beat of a metronome: each one asks the flusher to send what is stored. */
class Tick

enum class MetronomeState { IDLE, RUNNING }

interface Metronome {
    fun start()
    fun ticks(): Flowable<Tick>
    fun onStop()
    fun onTick(timeInterval: TimeInterval)
    fun currentState(): MetronomeState
}
