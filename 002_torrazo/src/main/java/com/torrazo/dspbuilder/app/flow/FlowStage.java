package com.torrazo.dspbuilder.app.flow;

// Enumeration of flows, in the order they are run. Flows after the requested stage won't run.

public enum FlowStage
{
    // All the actual work is done in the Flow classes listed as the last members of each stage.
    SIMULINK_XML_PARSE("parse_xml",SimulinkXMLParseFlow.class),
    EXTRACT_SYSTEM_PROPERTIES("Extract_properties",ExtractSystemPropertiesFlow.class),
    SYSTEM_GRAPH_BUILDER("build_system_graph",SystemGraphBuilderFlow.class),
    REMOVE_NON_SYNTHESIS_BLOCKS("remove_non_synthesis_blocks",RemoveNonSynthesisBlocksFlow.class),
    IMPLICIT_CASTS("add_implicit casts",ImplicitCastsFlow.class ),
    CLOCK_RESOLUTION("clock_resolution",ClockResolutionFlow.class),
    TESTBENCH_GENERATION("generate_testbench",TestBenchGenerationFlow.class),
    ELEMENTCLASS_PUBLISHING_FLOW("publish_element_classes",ElementClassPublishingFlow.class);

    private Class < ? extends AbstractFlow <?, ?>> clazz = null;
    private String flowName = null;
    /**
     * flowName is what toString returns, so it is the user-facing stage name, not the enum
     * constant name.
     */
    private FlowStage ( String flowName, Class< ? extends AbstractFlow<?,?>> clazz)
    {
        this.clazz = clazz;
        this.flowName = flowName;
    }
    @Override
    public String toString()
    {
        return flowName;
    }
    public Class< ? extends AbstractFlow<?,?>> getFlowClass()
    {
        return clazz;
    }
    /**
     * Without an explicit stage this is the last member, so every flow runs; SignalCompilerFlow
     * only returns a catalog card when this stage is requested.
     */
    public static FlowStage getDefault()
    {
        return ELEMENTCLASS_PUBLISHING_FLOW;
    }
}
