/*
 * Plain mutable holder pairing a name string with a GPUImageFilter instance, without any behavior.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilterBean {
    public String name;
    public GPUImageFilter gpuImageFilter;
}
