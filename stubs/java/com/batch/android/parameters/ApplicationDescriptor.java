// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

public class ApplicationDescriptor {
    public enum DescriptorType {
        SCHEME
    }

    public DescriptorType type;
    public String valueParameter;
}
