// megafunction wizard: %alt_cusp_clock_bypass v9.0%
// GENERATION: DEFERRED
// Retrieval info: <instance entity-name="alt_cusp_clock_bypass" version="9.0">
// Retrieval info: </instance>
