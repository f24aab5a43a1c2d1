// Stand-in for the image library's load request, absent from the served version; only its constructor is used.
package in.srain.cube.image;

public class ImageLoadRequest {
    public ImageLoadRequest(String url, int specifiedWidth, int specifiedHeight, int specifiedSize, ImageReuseInfo reuseInfo) {
    }
}
