/*
 * Holds the fixed help sentences for the native memory tracking report, one enum constant per
 * summary figure, view or memory region, each paired with its text through the constructor and
 * read back with getHelpText.
 */
package com.renvalor.ycrash.ui.helptext;

/**
 * values() returns the constants in this declaration order, so inserting one mid-list shifts
 * ordinal() for every constant after it.
 */
public enum HelpTextNMTReport {
    /**
     * The first group describes the report summary: reserved and committed totals, plus the
     * loaded-class and thread counts.
     */
    NMT_SUMMARY("A detailed overview of the memory usage by the JVM, including the amounts of reserved and committed memory, " +
            "the total number of loaded classes, and the total number of active threads. This summary helps in understanding " +
            "the memory footprint and resource utilization of the JVM."),
    NMT_SUMMARY_RESERVED("The amount of memory that the JVM has reserved from the operating system for its use. " +
            "This includes memory that is reserved for potential future use and may not necessarily be currently allocated."),
    NMT_SUMMARY_COMMITTED("The amount of memory that the JVM has actually committed for use out of the reserved memory. " +
            "This memory is currently in use by the JVM and its components."),
    NMT_TOTAL_CLASSES("The total number of Java classes that have been loaded by the JVM. Each class loaded can contribute " +
            "to the memory usage of the JVM."),
    NMT_TOTAL_THREADS("The total number of threads that are currently active in the JVM. Threads can include application threads, " +
            "garbage collection threads, JIT compiler threads, etc."),

    /**
     * Texts for the native-regions section and its trend chart. The committed and reserved entries
     * explain the two sizes shown for each region.
     */
    NMT_NATIVE_REGIONS("An overview of memory usage by different components of the JVM. This includes both the reserved memory " +
            "(set aside for potential use) and the committed memory (actively used) for various JVM areas. This summary helps " +
            "in understanding how memory is allocated and utilized across different parts of the JVM."),
    NMT_NATIVE_REGIONS_COMMITTED("The amount of memory that is actively used by various components of the JVM. " +
            "This memory is part of the total reserved memory that is currently in use."),
    NMT_NATIVE_REGIONS_RESERVED("The amount of memory that the JVM has set aside for potential use by its various components. " +
            "Not all reserved memory is necessarily in use at the moment, but it is available for allocation as needed."),
    NMT_TRENDS("Shows Memory usage in each Native Memory Region. Committed Size indicates memory currently in use. " +
            "Reserved Size indicates memory that total memory set aside for potential use"),
    /**
     * One entry per memory region from here on. NMT_OVERALL_JVM covers the whole process rather
     * than a single region.
     */
    NMT_JVM("Memory utilized by the JVM to handle Java object allocation, class metadata, and other runtime structures."),
    NMT_OVERALL_JVM("This is Overall JVM Process memory which includes all regions"),
    NMT_HEAP("Memory used by the Java heap, where Java objects are dynamically allocated."),
    NMT_CLASSSIZE("Memory used for class metadata, which includes class definitions and method metadata."),
    NMT_THREAD("Memory used by Java threads, including the thread stack and native thread metadata."),
    NMT_CODE("Memory used for compiled Java code, including JIT compiled methods and associated data."),
    NMT_GC("Memory used by the garbage collector for its internal data structures and operations."),
    NMT_COMPILER("Memory used by the JIT compiler for compiling Java code at runtime."),
    NMT_INTERNAL("Memory used internally by the JVM for various purposes not categorized under other areas."),
    NMT_SYMBOL("Memory used for symbol tables, which store information about Java identifiers (e.g., class names, method names)."),
    NMT_NMT("Memory used by the JVM for tracking native memory usage, a feature that helps diagnose memory leaks."),
    NMT_AREACHUNK("Memory chunks allocated for specific areas of the JVM, used to manage and track memory usage."),
    /**
     * Catch-all text for memory outside the named regions.
     */
    OTHERS("Memory used for various other purposes not categorized elsewhere."),
    /**
     * Further region entries, named without the NMT_ prefix used above.
     */
    GC_CARD_SET("Memory used for garbage collection card sets, which are part of the GC's write barrier implementation."),
    SAFE_POINT("Memory used for JVM safepoint operations, which are points where all threads are paused."),
    SHARED_CLASS_SPACE("Memory used for shared class metadata to reduce memory footprint."),
    TRACING("Memory used for JVM tracing and logging purposes."),
    MODULE("Memory allocated for Java module system data."),
    SYNCHRONIZATION("Memory allocated for synchronization primitives like locks and monitors."),
    SERVICEABILITY("Memory used for JVM serviceability features such as debugging and diagnostics."),
    META_SPACE("Memory allocated for JVM metaspace, which stores class metadata."),
    STRING_DEDUPLICATION("Memory used for string deduplication, which reduces memory usage by storing only one copy of identical strings."),
    OBJECT_MONITORS("Memory allocated for object monitors, which are used for synchronized blocks and methods."),
    MEMORY_TRACKING("Memory used by the JVM for tracking its own native memory usage. This includes the overhead of the tracking system itself."),
    POOLED_FREE_CHUNKS("Memory allocated for pooled free chunks, which are blocks of memory that can be quickly reused to improve allocation performance."),
    /**
     * UNKNOWN and OTHERS both describe uncategorized memory, yet they stay separate constants with
     * separate texts.
     */
    UNKNOWN("Memory that could not be categorized into any other specific region. This might include miscellaneous or untracked memory allocations.");

    /**
     * Set once per constant by the constructor. With no setter, the text never changes after the
     * enum is loaded.
     */
    private String helpText;

    /**
     * Enum constructors are implicitly private, so texts can only come from the constant list
     * above.
     */
    HelpTextNMTReport(String helpText) {
        this.helpText = helpText;
    }

    /**
     * Returns the stored sentence as is. Every constant passes a literal, so the result is never
     * null.
     */
    public String getHelpText() {
        return helpText;
    }
}
