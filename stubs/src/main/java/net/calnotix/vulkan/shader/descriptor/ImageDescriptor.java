// Stand-in for CalnoTix 0.6.6's image descriptor: the 0.6.6 constructor, whose last argument is the
// Vulkan descriptor type (1 combined image sampler, 3 storage image). The two older constructors
// throw NoSuchMethodError, as linking them against 0.6.6 would.
package net.calnotix.vulkan.shader.descriptor;

public class ImageDescriptor {
    private final int binding;
    private final String type;
    private final String name;
    private final int imageIdx;
    private final int descriptorType;

    public ImageDescriptor(int binding, String type, String name, int imageIdx, int descriptorType) {
        this.binding = binding;
        this.type = type;
        this.name = name;
        this.imageIdx = imageIdx;
        this.descriptorType = descriptorType;
    }

    public ImageDescriptor(int binding, String type, String name, int imageIdx) {
        throw new NoSuchMethodError("ImageDescriptor.<init>(ILjava/lang/String;Ljava/lang/String;I)V");
    }

    public ImageDescriptor(int binding, String type, String name, int imageIdx, boolean isStorageImage) {
        throw new NoSuchMethodError("ImageDescriptor.<init>(ILjava/lang/String;Ljava/lang/String;IZ)V");
    }

    @Override
    public String toString() {
        return "ImageDescriptor[binding=" + binding + ", type=" + type + ", name=" + name + ", imageIdx=" + imageIdx
                + ", descriptorType=" + descriptorType + "]";
    }
}
