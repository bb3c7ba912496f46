/*
 * Shares text, optionally with an image, through an ACTION_SEND intent when the page calls
 * tweet(text, image) on its namespace object. The image argument is an element id: execute runs a
 * script that alerts that element's src, catches the alert with a one-shot listener, and parses
 * the src as a base64 PNG or JPEG data URL. The bytes are written to a private file and shared
 * through a FileProvider URI. If the element, the data URL or the file write fails, the text is
 * shared alone.
 */
package jp.obdelor.webqroom.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JsResult;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.CustomChromeClient;
import jp.obdelor.webqroom.GameWebComponent;
import jp.obdelor.webqroom.sdk.Base64Decoder;

public class TweetHandler extends NamespacedHandler {

    private static final String TAG = TweetHandler.class.getSimpleName();

    /**
     * Element ids are limited to word characters because the id is pasted into a single-quoted JS
     * string; my_img1 passes, my-img does not.
     */
    private static final Pattern WORD_PATTERN = Pattern.compile("\\w+");
    /**
     * Only base64 PNG and JPEG data URLs match. Group 1 is the MIME type and group 2 the payload,
     * so data:image/png;base64,AAAA gives image/png and AAAA.
     */
    private static final Pattern DATA_URL_PATTERN =
            Pattern.compile("data:(image/(?:png|jpeg));base64,(.+)");

    @Override
    public String getPath() {
        return "/tweet";
    }

    @Override
    public String getJsInterface() {
        StringBuilder sb = new StringBuilder();
        // The namespace object is created only if it is absent, so members already on it are kept.
        sb.append("if(!window.")
                .append(getNamespace())
                .append("){window.")
                .append(getNamespace())
                .append("={};}");

        sb.append("window.")
                .append(getNamespace())
                .append(".tweet=function(text,image){var url='")
                .append(getScheme())
                .append("://")
                .append(getPath())
                .append("#text='+encodeURIComponent(text);" +
                        "if(image){" +
                        "url+='&image='+encodeURIComponent(image);}" +
                        "location.href=url;}");

        return sb.toString();
    }

    @Override
    public void execute(final BaseGameActivity activity, Map<String, String> parameter) {
        final String text = parameter.get("text");

        // Empty or missing text ends the call without sharing anything.
        if(text == null || text.length() == 0){
            return;
        }

        if(parameter.containsKey("image")){
            final String imageId = parameter.get("image");

            // An id with non-word characters also ends the call, and the text is not shared
            // either.
            if(!WORD_PATTERN.matcher(imageId).matches()){
                return;
            }

            final GameWebComponent webComponent = activity.getGameWebComponent();
            // The listener is set before the script runs, so it is in place for the alert that the
            // script raises.
            webComponent.setOnJsAlertListener(
                    new CustomChromeClient.JsAlertListener(){
                        @Override
                        public boolean onJsAlert(WebView view, String url, String message,
                                                  JsResult result) {
                            // confirm answers the JS alert, and returning true keeps the WebView
                            // from showing a dialog of its own.
                            result.confirm();
                            // The listener is removed at once so later alerts from the page do not
                            // start another share.
                            webComponent.setOnJsAlertListener(null);
                            shareWithImage(
                                    activity, text, parseDataUrl(message));
                            return true;
                        }
                    });

            StringBuilder sb = new StringBuilder();
            sb.append("var e=document.getElementById('")
                    .append(imageId)
                    .append("');")
                    // Without the element the alert is empty and the text is shared alone.
                    .append("alert(e?e.src:'');");
            String script = sb.toString();
            webComponent.getWebView().loadUrl("javascript:" + script);
        }else{
            shareText(activity, text);
        }
    }

    private void shareText(BaseGameActivity activity, String text){
        shareWithImage(activity, text, null);
    }

    private void shareWithImage(BaseGameActivity activity, String text,
                                ImageAttachment image){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Uri uri = saveImageToFile(activity, image);
        if(uri != null){
            // The intent type comes from the data URL, such as image/png. Read permission on the
            // content URI is granted to the receiving app.
            intent.setType(image.mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            intent.setType("text/plain");
        }

        activity.startActivity(intent);
    }

    private Uri saveImageToFile(ContextWrapper context, ImageAttachment image){
        if(image == null){
            return null;
        }

        OutputStream out = null;
        try{
            // Every share writes the same private file named image, replacing the previous one.
            out = context.openFileOutput("image", Context.MODE_PRIVATE);
            BufferedOutputStream bout = new BufferedOutputStream(out);
            bout.write(image.data);
            bout.close();
            // The URI uses the authority made of the package name plus .images, which has to match
            // a FileProvider the app declares.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".images", context.getFileStreamPath("image"));
        }catch(IOException ex){
            // the text is shared without the image
        }finally{
            if(out!=null){
                try{
                    out.close();
                }catch(IOException e){
                    // noop
                }
            }
        }

        return null;
    }

    private ImageAttachment parseDataUrl(String url){
        if(url == null){
            return null;
        }

        Matcher matcher = DATA_URL_PATTERN.matcher(url);

        // The whole alert text must match. An empty string from a missing element, or any other
        // format, returns null.
        if(matcher.matches()){
            String mimeType = matcher.group(1);
            byte[] data = Base64Decoder.decode(matcher.group(2), Base64.DEFAULT);
            return new ImageAttachment(mimeType, data);
        }else{
            return null;
        }
    }

    private static class ImageAttachment{

        public String mimeType;
        public byte[] data;

        private ImageAttachment(String mimeType, byte[] data){
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
