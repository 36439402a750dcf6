/*
 * Remaps one frame of PCM samples, one entry per input channel in channelBuffer, to a requested
 * number of output channels. The constructor uses channelCount to pick a two-stage lookup.
 * dataMapper takes the output channel count and returns a function from an output channel index to
 * the sample for that index. Extra input channels are folded in with MultiAudio.mixSample, spare
 * outputs are filled by copying or mixing inputs, and unmapped indices give 0. The lambdas read
 * channelBuffer each time they run, so a caller can refill the same array for each frame and reuse
 * the mapper.
 */
package ly.img.android.pesdk.audio

import ly.img.android.pesdk.backend.encoder.MultiAudio

/**
 * channelBuffer is captured by reference in every mapper, not copied. channelCount is only read
 * here to choose a branch, and once more in the last branch to guard index 6.
 */
internal class PCMChannelConverter(channelBuffer: ShortArray, channelCount: Int) {

    // Chosen by the input channel count: each key gives a mapper from a channel index to a sample.
    val dataMapper: (Int) -> (Int) -> Short =

        // 1 Channel
        if (channelCount == 1) {
            { _ ->
                { _ ->
                    channelBuffer[0]
                }
            }
        } else if (channelCount == 2) {

            // 2 Channels in
            { channelF ->
                when (channelF) {
                    // Mono output ignores the index and returns mix() over every entry in the
                    // buffer.
                    1 -> ({ _ -> channelBuffer.mix() })

                    // With two outputs only indices 0 and 1 are asked for, and they pass the left
                    // and right inputs through unchanged.
                    2, 4 -> ({ sampleF ->
                        when (sampleF) {
                            0, 1 -> channelBuffer[sampleF]
                            3 -> channelBuffer[0]
                            4 -> channelBuffer[1]
                            else -> 0
                        }
                    })

                    3 -> ({ sampleF ->
                        when (sampleF) {
                            0, 1 -> channelBuffer[sampleF]
                            // The third output gets the blend of both inputs. For example, buffer
                            // [L, R] yields L, R and mix(L, R) at indices 0, 1 and 2.
                            2 -> channelBuffer.mix()
                            else -> 0
                        }
                    })

                    else -> ({ sampleF ->
                        when (sampleF) {
                            // For five or more outputs, indices 0 and 1 copy the inputs and 2 and
                            // 3 carry the mix. Indices 4 and 5 repeat left and right, 6 carries
                            // the mix again, and anything higher is silent.
                            0, 1 -> channelBuffer[sampleF]
                            2 -> channelBuffer.mix()
                            3 -> channelBuffer.mix()
                            4 -> channelBuffer[0]
                            5 -> channelBuffer[1]
                            6 -> channelBuffer.mix()
                            else -> 0
                        }
                    })
                }
            }

        } else if (channelCount == 3) {
            // 3 Channels in
            { channelF ->

                when (channelF) {
                    1 -> ({ _ -> channelBuffer.mix() })

                    2 -> ({ sampleF ->
                        when (sampleF) {
                            // Down to two outputs, the third input is blended into both sides:
                            // index 0 mixes buffer[0] with buffer[2], and index 1 mixes buffer[1]
                            // with buffer[2]. The value of the when is then narrowed by toShort.
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[2])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[2])
                            else -> 0
                        }.toShort()
                    })

                    // Indices 0 and 1 get the same blended pair as in the two-output case.
                    4 -> ({ sampleF ->
                        when (sampleF) {
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[2])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[2])
                            3 -> channelBuffer[0]
                            4 -> channelBuffer[1]
                            else -> 0
                        }.toShort()
                    })

                    // With the same count in and out, the index reads the buffer directly, so
                    // callers must keep it below the buffer's size.
                    3 -> ({ sampleF -> channelBuffer[sampleF] })

                    else -> ({ sampleF ->
                        when (sampleF) {
                            // For five or more outputs from three inputs, indices 0 to 2 pass
                            // through and 3 is the mix of all inputs. Indices 4 to 6 repeat the
                            // three inputs in order.
                            0, 1, 2 -> channelBuffer[sampleF]
                            3 -> channelBuffer.mix()
                            4 -> channelBuffer[0]
                            5 -> channelBuffer[1]
                            6 -> channelBuffer[2]
                            else -> 0
                        }
                    })
                }

            }

        } else if (channelCount == 4) {
            // 4 Channels in

            { channelF ->
                when (channelF) {
                    1 -> ({ _ -> channelBuffer.mix() })

                    2 -> ({ sampleF ->
                        when (sampleF) {
                            // Four inputs down to two are paired as 0 with 2 and 1 with 3, so
                            // every input reaches exactly one side.
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[2])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[3])
                            else -> 0
                        }.toShort()
                    })

                    // Four in and four out is a plain pass-through by index.
                    4 -> ({ sampleF ->
                        channelBuffer[sampleF]
                    })

                    3 -> ({ sampleF ->
                        when (sampleF) {
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[2])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[3])
                            // The third output mixes the two already-mixed pairs, each narrowed to
                            // Short first. This groups the inputs as (0,2) and (1,3) rather than
                            // folding them left to right as mix() does.
                            2 -> MultiAudio.mixSample(
                                MultiAudio.mixSample(
                                    channelBuffer[0],
                                    channelBuffer[2]
                                ).toShort(),
                                MultiAudio.mixSample(channelBuffer[1], channelBuffer[3]).toShort()
                            )
                            else -> 0
                        }.toShort()
                    })

                    else -> ({ sampleF ->
                        when (sampleF) {
                            // Indices 0 and 1 copy buffer[0] and buffer[1], and 2 mixes those two.
                            // Index 3 mixes all entries. Indices 4 and 5 copy buffer[2] and
                            // buffer[3], and 6 mixes those two.
                            0 -> channelBuffer[0]
                            1 -> channelBuffer[1]
                            2 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[1])
                            3 -> channelBuffer.mix()
                            4 -> channelBuffer[2]
                            5 -> channelBuffer[3]
                            6 -> MultiAudio.mixSample(channelBuffer[2], channelBuffer[3])
                            else -> 0
                        }.toShort()
                    })

                }
            }

        } else if (channelCount == 5) {
            // 5 Channels in

            { channelF ->
                when (channelF) {
                    1 -> ({ _ -> channelBuffer.mix() })

                    2 -> ({ sampleF ->
                        when (sampleF) {
                            // Five inputs down to two are paired as 0 with 3 and 1 with 4, so
                            // buffer[2] is not read for this output count.
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[3])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[4])
                            else -> 0
                        }.toShort()
                    })

                    3 -> ({ sampleF ->
                        when (sampleF) {
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[3])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[4])
                            // The third output is built from the same two pairs, mixed into each
                            // other.
                            2 -> MultiAudio.mixSample(
                                MultiAudio.mixSample(
                                    channelBuffer[0],
                                    channelBuffer[3]
                                ).toShort(),
                                MultiAudio.mixSample(channelBuffer[1], channelBuffer[4]).toShort()
                            )
                            else -> 0
                        }.toShort()
                    })

                    4 -> ({ sampleF ->
                        when (sampleF) {
                            0 -> channelBuffer[0]
                            1 -> channelBuffer[1]
                            3 -> channelBuffer[4]
                            5 -> channelBuffer[5]
                            else -> 0
                        }
                    })

                    else -> ({ sampleF ->
                        if (sampleF in 0..4) {
                            // For five or more outputs, indices 0 to 4 pass through and every
                            // higher index is 0, so extra output channels stay silent.
                            channelBuffer[sampleF]
                        } else 0
                    })
                }
            }

        } else {
            { channelF ->
                when (channelF) {
                    // This branch is taken for any channelCount outside 1 to 5, including zero or
                    // negative values. The pair mixes below read buffer[4] and buffer[5], so they
                    // expect at least six entries.
                    1 -> ({ _ -> channelBuffer.mix() })

                    2 -> ({ sampleF ->
                        when (sampleF) {
                            // Pairs are 0 with 4 and 1 with 5, so buffer[2] and buffer[3] do not
                            // reach the stereo output.
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[4])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[5])
                            else -> 0
                        }.toShort()
                    })

                    3 -> ({ sampleF ->
                        when (sampleF) {
                            0 -> MultiAudio.mixSample(channelBuffer[0], channelBuffer[4])
                            1 -> MultiAudio.mixSample(channelBuffer[1], channelBuffer[5])
                            // The third output mixes the two pair results after narrowing each one
                            // to Short, as in the four- and five-input cases.
                            2 -> MultiAudio.mixSample(
                                MultiAudio.mixSample(
                                    channelBuffer[0],
                                    channelBuffer[4]
                                ).toShort(),
                                MultiAudio.mixSample(channelBuffer[1], channelBuffer[5]).toShort()
                            )
                            else -> 0
                        }.toShort()
                    })

                    4 -> ({ sampleF ->
                        when (sampleF) {
                            0 -> channelBuffer[0]
                            1 -> channelBuffer[1]
                            3 -> channelBuffer[4]
                            5 -> channelBuffer[5]
                            else -> 0
                        }
                    })

                    else -> ({ sampleF ->
                        when (sampleF) {
                            // The first six indices are an identity mapping onto the buffer.
                            0 -> channelBuffer[0]
                            1 -> channelBuffer[1]
                            2 -> channelBuffer[2]
                            3 -> channelBuffer[3]
                            4 -> channelBuffer[4]
                            5 -> channelBuffer[5]
                            // Index 6 is read only when the input declares seven or more channels.
                            // Otherwise it is 0, which keeps a six-entry buffer in range.
                            6 -> if (channelCount >= 7) channelBuffer[6] else 0
                            else -> 0
                        }
                    })
                }
            }
        }

    companion object {
        /**
         * Folds every buffer entry left to right with mixSample, narrowing after each step. For
         * [a, b, c] it computes mixSample(mixSample(a, b).toShort(), c).toShort(). A single entry
         * is returned as is, and reduce throws on an empty array, so the buffer needs at least one
         * entry.
         */
        fun ShortArray.mix(): Short {
            return reduce { acc, short ->
                MultiAudio.mixSample(acc, short).toShort()
            }
        }
    }
}
