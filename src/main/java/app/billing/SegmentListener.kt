package app.billing

interface SegmentListener {
    /**
     * segments may be null, so listeners must cope with a missing array.
     */
    fun onSegments(gid: Int, index: Int, segments: LongArray?)
}
