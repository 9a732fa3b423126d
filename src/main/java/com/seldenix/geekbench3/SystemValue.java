/*
 * Pairs a name string with a value string in public mutable fields.
 */
package com.seldenix.geekbench3;

class SystemValue {
    
    public String name;
    public String value;
    
    /**
     * Stores both arguments as given, without checks, so nulls pass through.
     */
    public SystemValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
}
